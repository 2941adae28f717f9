/*
 * Supplies MyMarketDb by resolving a Context and calling the module's provideMyMarketDb. That
 * method constructs the database and opens it for writing before returning it.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import com.zalvania.mymarket.db.MyMarketDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideMyMarketDbFactory implements Factory<MyMarketDb> {
  private final MMarketAppModule module;

  private final Provider<Context> contextProvider;

  public MMarketAppModule_ProvideMyMarketDbFactory(MMarketAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MyMarketDb get() {
    // Nothing is cached here or on the module method, so every get creates and opens another
    // MyMarketDb.
    return provideMyMarketDb(module, contextProvider.get());
  }

  public static MMarketAppModule_ProvideMyMarketDbFactory create(MMarketAppModule module,
      Provider<Context> contextProvider) {
    return new MMarketAppModule_ProvideMyMarketDbFactory(module, contextProvider);
  }

  /**
   * Static entry point that takes the module and context directly. A null result throws a
   * NullPointerException with the stated message.
   */
  public static MyMarketDb provideMyMarketDb(MMarketAppModule instance, Context ctx) {
    return Preconditions.checkNotNull(instance.provideMyMarketDb(ctx), "Cannot return null from a non-@Nullable @Provides method");
  }
}
