/*
 * Dagger factory that turns MyMarketModule.provideApi into a Provider of MyMarketRepository. get
 * pulls an OkHttpClient from the injected provider and passes it to the module, and the static
 * provideApi rejects a null result.
 */
package com.zalvania.mymarket.di;

import com.zalvania.mymarket.api.MyMarketRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds a new repository on every get(). One repository per subcomponent depends on the
 * component wrapping this factory in DoubleCheck.
 */
public final class MyMarketModule_ProvideApiFactory implements Factory<MyMarketRepository> {
  private final MyMarketModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  public MyMarketModule_ProvideApiFactory(MyMarketModule module,
      Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public MyMarketRepository get() {
    // The client provider is asked again on every call, so whether one OkHttpClient is reused
    // depends on how that provider is scoped.
    return provideApi(module, httpClientProvider.get());
  }

  public static MyMarketModule_ProvideApiFactory create(MyMarketModule module,
      Provider<OkHttpClient> httpClientProvider) {
    return new MyMarketModule_ProvideApiFactory(module, httpClientProvider);
  }

  public static MyMarketRepository provideApi(MyMarketModule instance, OkHttpClient httpClient) {
    // If the module's method returns null, the call fails here with this message instead of
    // handing null to the injection site.
    return Preconditions.checkNotNull(instance.provideApi(httpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
