/* Stand-in for BannerSlider (ss.com.bannerslider, not served here): PositionController, maps the positions of the
   RecyclerView to slide positions. A looping slider has a copy of the last slide before the first and of the first
   after the last. */
package ss.com.bannerslider.adapters;

public class PositionController {
    private final SliderAdapter adapter;
    private final boolean loop;

    public PositionController(SliderAdapter adapter, boolean loop) {
        this.adapter = adapter;
        this.loop = loop;
    }

    boolean isLooping() {
        return loop && adapter.getItemCount() > 1;
    }

    public int getItemCount() {
        return isLooping() ? adapter.getItemCount() + 2 : adapter.getItemCount();
    }

    public int getUserSlidePosition(int adapterPosition) {
        if (!isLooping()) return adapterPosition;
        int count = adapter.getItemCount();
        return (adapterPosition - 1 + count) % count;
    }

    public int getAdapterPosition(int userSlidePosition) {
        return isLooping() ? userSlidePosition + 1 : userSlidePosition;
    }
}
