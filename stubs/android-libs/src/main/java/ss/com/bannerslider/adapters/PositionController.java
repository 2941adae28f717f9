/* Stand-in for BannerSlider (ss.com.bannerslider, not served here): PositionController, maps the positions of the
   RecyclerView to slide positions. The slider doesn't loop, so each slide is at its own position. */
package ss.com.bannerslider.adapters;

public class PositionController {
    private final SliderAdapter adapter;

    public PositionController(SliderAdapter adapter) {
        this.adapter = adapter;
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public int getUserSlidePosition(int adapterPosition) {
        return adapterPosition;
    }

    public int getAdapterPosition(int userSlidePosition) {
        return userSlidePosition;
    }
}
