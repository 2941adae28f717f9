/*
 * Supplies an AuthHeaderInterceptor by resolving a Context and handing it to the module's
 * provideAuthInterceptor. The HTTP client factory depends on this output.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import com.zendara.selfcares.mMarket.AuthHeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideAuthInterceptorFactory implements Factory<AuthHeaderInterceptor> {
  private final MMarketAppModule module;

  /**
   * Resolved lazily on each get, not when the factory is constructed, so the Context is only
   * fetched when an interceptor is needed.
   */
  private final Provider<Context> contextProvider;

  public MMarketAppModule_ProvideAuthInterceptorFactory(MMarketAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthHeaderInterceptor get() {
    // The module method is unscoped, so every call builds a new interceptor.
    return provideAuthInterceptor(module, contextProvider.get());
  }

  public static MMarketAppModule_ProvideAuthInterceptorFactory create(MMarketAppModule module,
      Provider<Context> contextProvider) {
    return new MMarketAppModule_ProvideAuthInterceptorFactory(module, contextProvider);
  }

  /**
   * Fails fast with a NullPointerException if the module returns null, so consumers never get a
   * null interceptor.
   */
  public static AuthHeaderInterceptor provideAuthInterceptor(MMarketAppModule instance,
      Context ctx) {
    return Preconditions.checkNotNull(instance.provideAuthInterceptor(ctx), "Cannot return null from a non-@Nullable @Provides method");
  }
}
