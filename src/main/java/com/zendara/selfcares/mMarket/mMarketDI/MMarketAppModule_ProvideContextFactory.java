/*
 * Supplies the Context by calling the module's provideContext on every get. That call returns the
 * application object.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MMarketAppModule_ProvideContextFactory implements Factory<Context> {
  private final MMarketAppModule module;

  public MMarketAppModule_ProvideContextFactory(MMarketAppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static MMarketAppModule_ProvideContextFactory create(MMarketAppModule module) {
    return new MMarketAppModule_ProvideContextFactory(module);
  }

  /**
   * Throws a NullPointerException with the message shown if the application object has not been
   * set yet.
   */
  public static Context provideContext(MMarketAppModule instance) {
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
