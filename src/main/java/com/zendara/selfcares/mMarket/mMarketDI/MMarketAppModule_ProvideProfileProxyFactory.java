/*
 * Supplies a ProfileProxy by resolving a Context and handing it to the module's
 * provideProfileProxy. That method returns a SelretiaProfileProxy built on the context.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideProfileProxyFactory implements Factory<ProfileProxy> {
  private final MMarketAppModule module;

  private final Provider<Context> contextProvider;

  /**
   * The context provider is stored, not invoked, here. The Context is fetched only when get runs.
   */
  public MMarketAppModule_ProvideProfileProxyFactory(MMarketAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileProxy get() {
    // The module method is unscoped, so each consumer gets its own proxy instance built on the
    // application context.
    return provideProfileProxy(module, contextProvider.get());
  }

  public static MMarketAppModule_ProvideProfileProxyFactory create(MMarketAppModule module,
      Provider<Context> contextProvider) {
    return new MMarketAppModule_ProvideProfileProxyFactory(module, contextProvider);
  }

  public static ProfileProxy provideProfileProxy(MMarketAppModule instance, Context ctx) {
    return Preconditions.checkNotNull(instance.provideProfileProxy(ctx), "Cannot return null from a non-@Nullable @Provides method");
  }
}
