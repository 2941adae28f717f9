/*
 * Builds the OkHttpClient from two provided inputs, a Db and an AuthHeaderInterceptor. Each get
 * resolves both inputs and passes them to the module's provideHttpClient.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.zendara.selfcares.mMarket.AuthHeaderInterceptor;
import com.zendara.selfcares.mMarket.Db;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MMarketAppModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final MMarketAppModule module;

  private final Provider<Db> dbProvider;

  private final Provider<AuthHeaderInterceptor> authInterceptorProvider;

  public MMarketAppModule_ProvideHttpClientFactory(MMarketAppModule module, Provider<Db> dbProvider,
      Provider<AuthHeaderInterceptor> authInterceptorProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Db is resolved first, so with a scoped Db provider the first client request also opens
    // the database.
    return provideHttpClient(module, dbProvider.get(), authInterceptorProvider.get());
  }

  public static MMarketAppModule_ProvideHttpClientFactory create(MMarketAppModule module,
      Provider<Db> dbProvider, Provider<AuthHeaderInterceptor> authInterceptorProvider) {
    return new MMarketAppModule_ProvideHttpClientFactory(module, dbProvider, authInterceptorProvider);
  }

  /**
   * The null check turns a null client from the module into an immediate NullPointerException
   * instead of a later failure inside Picasso or the network callers.
   */
  public static OkHttpClient provideHttpClient(MMarketAppModule instance, Db db,
      AuthHeaderInterceptor authInterceptor) {
    return Preconditions.checkNotNull(instance.provideHttpClient(db, authInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
