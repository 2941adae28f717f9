/*
 * Supplies Db through the module's provideDb. That method creates the database and opens it for
 * writing.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.zendara.selfcares.mMarket.Db;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MMarketAppModule_ProvideDbFactory implements Factory<Db> {
  private final MMarketAppModule module;

  public MMarketAppModule_ProvideDbFactory(MMarketAppModule module) {
    this.module = module;
  }

  @Override
  public Db get() {
    // Each call here runs the module method again, so a single shared Db relies on the @Singleton
    // scope applied around this factory.
    return provideDb(module);
  }

  public static MMarketAppModule_ProvideDbFactory create(MMarketAppModule module) {
    return new MMarketAppModule_ProvideDbFactory(module);
  }

  public static Db provideDb(MMarketAppModule instance) {
    return Preconditions.checkNotNull(instance.provideDb(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
