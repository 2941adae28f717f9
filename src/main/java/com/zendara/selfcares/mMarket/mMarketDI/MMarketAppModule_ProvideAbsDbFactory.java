/*
 * Supplies AbsDb by taking a Db from its provider and passing it through the module's
 * provideAbsDb. Every AbsDb request therefore gets whatever Db the graph currently holds.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.jallania.corelib.db.AbsDb;
import com.zendara.selfcares.mMarket.Db;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideAbsDbFactory implements Factory<AbsDb> {
  private final MMarketAppModule module;

  private final Provider<Db> dbProvider;

  public MMarketAppModule_ProvideAbsDbFactory(MMarketAppModule module, Provider<Db> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public AbsDb get() {
    return provideAbsDb(module, dbProvider.get());
  }

  public static MMarketAppModule_ProvideAbsDbFactory create(MMarketAppModule module,
      Provider<Db> dbProvider) {
    return new MMarketAppModule_ProvideAbsDbFactory(module, dbProvider);
  }

  /**
   * Static form that needs no factory instance. checkNotNull throws a NullPointerException with
   * the given message if the module returns null.
   */
  public static AbsDb provideAbsDb(MMarketAppModule instance, Db db) {
    return Preconditions.checkNotNull(instance.provideAbsDb(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
