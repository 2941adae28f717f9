/*
 * Supplies a Locale by resolving a Context and passing it to the module's provideLocale. That
 * method builds the Locale from the current locale string.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Locale;

import javax.inject.Provider;

public final class MMarketAppModule_ProvideLocaleFactory implements Factory<Locale> {
  private final MMarketAppModule module;

  private final Provider<Context> contextProvider;

  public MMarketAppModule_ProvideLocaleFactory(MMarketAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Locale get() {
    // The Locale is rebuilt on each get, so a language change is seen by the next consumer that is
    // created.
    return provideLocale(module, contextProvider.get());
  }

  public static MMarketAppModule_ProvideLocaleFactory create(MMarketAppModule module,
      Provider<Context> contextProvider) {
    return new MMarketAppModule_ProvideLocaleFactory(module, contextProvider);
  }

  /**
   * A null from the module throws a NullPointerException with the given message. An empty locale
   * string still yields a non-null Locale.
   */
  public static Locale provideLocale(MMarketAppModule instance, Context ctx) {
    return Preconditions.checkNotNull(instance.provideLocale(ctx), "Cannot return null from a non-@Nullable @Provides method");
  }
}
