/*
 * Builds Picasso from a provided OkHttpClient and a provided memory Cache. It passes both to the
 * module's providePicasso, which installs them as the downloader and the memory cache.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MMarketAppModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final MMarketAppModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Cache> imageCacheProvider;

  public MMarketAppModule_ProvidePicassoFactory(MMarketAppModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Cache> imageCacheProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.imageCacheProvider = imageCacheProvider;
  }

  @Override
  public Picasso get() {
    // The client is resolved before the cache. Getting the client may in turn resolve the Db and
    // the auth interceptor, so the first Picasso request can open the database.
    return providePicasso(module, okHttpClientProvider.get(), imageCacheProvider.get());
  }

  public static MMarketAppModule_ProvidePicassoFactory create(MMarketAppModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Cache> imageCacheProvider) {
    return new MMarketAppModule_ProvidePicassoFactory(module, okHttpClientProvider, imageCacheProvider);
  }

  /**
   * Static form used when the module and both dependencies are already at hand. A null Picasso
   * from the module is rejected with a NullPointerException.
   */
  public static Picasso providePicasso(MMarketAppModule instance, OkHttpClient okHttpClient,
      Cache imageCache) {
    return Preconditions.checkNotNull(instance.providePicasso(okHttpClient, imageCache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
