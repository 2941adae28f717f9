/*
 * Adapts a Picasso instance to the banner slider's image-loading interface, offering three ways to
 * load an image into an ImageView.
 */
package com.zendara.selfcares.mMarket;

import android.net.Uri;
import android.widget.ImageView;

import com.selretia.hormuudapp.core.picasso.ExifTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.zendara.selfcares.App;

import ss.com.bannerslider.ImageLoadingService;

public class PicassoImageLoadingService implements ImageLoadingService {

  private Picasso mPicasso;

  public PicassoImageLoadingService(Picasso picasso) {
    mPicasso = picasso;
  }

  @Override
  public void loadImage(String url, ImageView imageView) {
    // Remote loads pass through an ExifTransformation built from the application context and the
    // parsed URL, and use Picasso's default memory caching.
    mPicasso.load(url).transform( new ExifTransformation( App.Companion.getApp(),Uri.parse(url))).into(imageView);
  }

  @Override
  public void loadImage(int resource, ImageView imageView) {
    // Resource images neither read from nor write to the memory cache, so each call decodes the
    // resource again.
    mPicasso.load(resource)
        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        .into(imageView);
  }

  @Override
  public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
    // The placeholder shows while loading and errorDrawable on failure; like resource loads, this
    // path bypasses the memory cache.
    mPicasso.load(url)
        .placeholder(placeHolder)
        .error(errorDrawable)
            .transform( new ExifTransformation( App.Companion.getApp(),Uri.parse(url)))
        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        .into(imageView);
  }
}
