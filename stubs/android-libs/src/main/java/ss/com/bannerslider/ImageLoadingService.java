/* Stand-in for BannerSlider (ss.com.bannerslider, not served here): ImageLoadingService, how the slides load their
   images (the app provides one and hands it to Slider.init). */
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
