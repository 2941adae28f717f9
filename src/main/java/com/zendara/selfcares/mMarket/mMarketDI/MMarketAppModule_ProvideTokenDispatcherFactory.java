/*
 * Supplies an AbsTokenDispatcher by resolving the Db and passing it to the module's
 * provideTokenDispatcher. That method wraps the Db in a FirebaseTokenDispatcher.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.zendara.selfcares.mMarket.Db;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideTokenDispatcherFactory implements Factory<AbsTokenDispatcher> {
  private final MMarketAppModule module;

  /**
   * Backed by the singleton Db, so every dispatcher this factory builds writes through the same
   * opened database.
   */
  private final Provider<Db> dbProvider;

  public MMarketAppModule_ProvideTokenDispatcherFactory(MMarketAppModule module,
      Provider<Db> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public AbsTokenDispatcher get() {
    // A new dispatcher is built per call. A null from the module throws a NullPointerException
    // with the message in provideTokenDispatcher.
    return provideTokenDispatcher(module, dbProvider.get());
  }

  public static MMarketAppModule_ProvideTokenDispatcherFactory create(MMarketAppModule module,
      Provider<Db> dbProvider) {
    return new MMarketAppModule_ProvideTokenDispatcherFactory(module, dbProvider);
  }

  public static AbsTokenDispatcher provideTokenDispatcher(MMarketAppModule instance, Db db) {
    return Preconditions.checkNotNull(instance.provideTokenDispatcher(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
