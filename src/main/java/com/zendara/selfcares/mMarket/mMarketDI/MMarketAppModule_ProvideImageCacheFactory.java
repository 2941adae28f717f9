/*
 * Supplies the Picasso memory Cache through the module's provideImageCache. That method creates an
 * LRU cache from the application context.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.squareup.picasso.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MMarketAppModule_ProvideImageCacheFactory implements Factory<Cache> {
  private final MMarketAppModule module;

  public MMarketAppModule_ProvideImageCacheFactory(MMarketAppModule module) {
    this.module = module;
  }

  @Override
  public Cache get() {
    return provideImageCache(module);
  }

  public static MMarketAppModule_ProvideImageCacheFactory create(MMarketAppModule module) {
    return new MMarketAppModule_ProvideImageCacheFactory(module);
  }

  /**
   * The module method itself creates a new cache on each call. Sharing one cache between Picasso
   * instances depends on the singleton binding.
   */
  public static Cache provideImageCache(MMarketAppModule instance) {
    return Preconditions.checkNotNull(instance.provideImageCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
