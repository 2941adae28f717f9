/* Stand-in for BannerSlider (ss.com.bannerslider, not served here): Slider, a view that pages through the image slides
   of its SliderAdapter (a horizontal RecyclerView that snaps to one slide), keeps the selected slide and tells the
   slide-change and slide-click listeners. */
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.adapters.PositionController;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.adapters.SliderRecyclerViewAdapter;

public class Slider extends FrameLayout {
    public interface OnSlideChangeListener { void onSlideChange(int position); }

    public interface OnSlideClickListener { void onSlideClick(int position); }

    private static ImageLoadingService imageLoadingService;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PositionController positionController;
    private int selectedSlidePosition;
    private OnSlideChangeListener slideChangeListener;
    private OnSlideClickListener slideClickListener;

    /** Sets the service every slide loads its image with; call it once before any slider shows. */
    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        if (imageLoadingService == null) throw new IllegalStateException("Call Slider.init(ImageLoadingService) first");
        return imageLoadingService;
    }

    /**
     * Reads nothing from attrs, unlike the BannerSlider library's Slider, which takes settings
     * such as looping, the auto-slide interval and the indicators from its XML attributes; this
     * stub draws no indicators and never slides on its own.
     */
    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || positionController == null) return;
                View snapped = snapHelper.findSnapView(layoutManager);
                if (snapped != null) select(positionController.getUserSlidePosition(layoutManager.getPosition(snapped)));
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> {
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (slideClickListener != null && position != RecyclerView.NO_POSITION) {
                        slideClickListener.onSlideClick(positionController.getUserSlidePosition(position));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {}
        });
    }

    /** Shows the adapter's slides from the first one. */
    public void setAdapter(SliderAdapter adapter) {
        positionController = new PositionController(adapter);
        selectedSlidePosition = 0;
        recyclerView.setAdapter(new SliderRecyclerViewAdapter(adapter, false,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                null, positionController));
    }

    public int getSelectedSlidePosition() {
        return selectedSlidePosition;
    }

    public void setSelectedSlide(int position) {
        setSelectedSlide(position, true);
    }

    public void setSelectedSlide(int position, boolean animate) {
        int adapterPosition = positionController == null ? position : positionController.getAdapterPosition(position);
        if (animate) recyclerView.smoothScrollToPosition(adapterPosition);
        else recyclerView.scrollToPosition(adapterPosition);
        select(position);
    }

    public void setSlideChangeListener(OnSlideChangeListener listener) {
        slideChangeListener = listener;
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        slideClickListener = listener;
    }

    private void select(int position) {
        if (position == selectedSlidePosition) return;
        selectedSlidePosition = position;
        if (slideChangeListener != null) slideChangeListener.onSlideChange(position);
    }
}
