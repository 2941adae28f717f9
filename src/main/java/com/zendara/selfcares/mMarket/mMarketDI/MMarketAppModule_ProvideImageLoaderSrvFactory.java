/*
 * Wraps the provided Picasso in the banner slider's ImageLoadingService. Banner images therefore
 * load through the same downloader and memory cache as the rest of the feature.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ss.com.bannerslider.ImageLoadingService;

public final class MMarketAppModule_ProvideImageLoaderSrvFactory implements Factory<ImageLoadingService> {
  private final MMarketAppModule module;

  /**
   * Picasso is a singleton in the module, so this provider returns the same instance on every
   * call.
   */
  private final Provider<Picasso> picassoProvider;

  public MMarketAppModule_ProvideImageLoaderSrvFactory(MMarketAppModule module,
      Provider<Picasso> picassoProvider) {
    this.module = module;
    this.picassoProvider = picassoProvider;
  }

  @Override
  public ImageLoadingService get() {
    // A new loading service is built per call, but each one delegates to the shared Picasso, so
    // cached images are reused across banners.
    return provideImageLoaderSrv(module, picassoProvider.get());
  }

  public static MMarketAppModule_ProvideImageLoaderSrvFactory create(MMarketAppModule module,
      Provider<Picasso> picassoProvider) {
    return new MMarketAppModule_ProvideImageLoaderSrvFactory(module, picassoProvider);
  }

  public static ImageLoadingService provideImageLoaderSrv(MMarketAppModule instance,
      Picasso picasso) {
    return Preconditions.checkNotNull(instance.provideImageLoaderSrv(picasso), "Cannot return null from a non-@Nullable @Provides method");
  }
}
