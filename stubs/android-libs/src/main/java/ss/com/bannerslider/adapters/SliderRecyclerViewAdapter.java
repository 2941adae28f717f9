/* Stand-in for BannerSlider (ss.com.bannerslider, not served here): SliderRecyclerViewAdapter, the RecyclerView adapter
   that shows the slides of a SliderAdapter, one ImageView each. */
package ss.com.bannerslider.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class SliderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SliderAdapter sliderAdapter;
    private final ViewGroup.LayoutParams imageViewLayoutParams;
    private final View.OnTouchListener itemOnTouchListener;
    private final PositionController positionController;

    /** Every slide's ImageView gets imageViewLayoutParams and itemOnTouchListener (when not null); no slider loops. */
    public SliderRecyclerViewAdapter(SliderAdapter sliderAdapter, boolean loop, ViewGroup.LayoutParams imageViewLayoutParams,
                                     View.OnTouchListener itemOnTouchListener, PositionController positionController) {
        // The loop argument is ignored, so slides never wrap around. In the library, loop adds
        // extra wrap-around positions that the PositionController maps back to slides.
        this.sliderAdapter = sliderAdapter;
        this.imageViewLayoutParams = imageViewLayoutParams;
        this.itemOnTouchListener = itemOnTouchListener;
        this.positionController = positionController != null ? positionController : new PositionController(sliderAdapter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageSlideViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (itemOnTouchListener != null) holder.itemView.setOnTouchListener(itemOnTouchListener);
        sliderAdapter.onBindImageSlide(positionController.getUserSlidePosition(position), (ImageSlideViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return positionController.getItemCount();
    }
}
