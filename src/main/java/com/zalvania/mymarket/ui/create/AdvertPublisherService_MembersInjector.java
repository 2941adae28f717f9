package com.zalvania.mymarket.ui.create;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class AdvertPublisherService_MembersInjector implements MembersInjector<AdvertPublisherService> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<ProfileProxy> proxyProvider;

  public AdvertPublisherService_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<ProfileProxy> proxyProvider) {
    this.mApiProvider = mApiProvider;
    this.proxyProvider = proxyProvider;
  }

  public static MembersInjector<AdvertPublisherService> create(Provider<MyMarketRepository> mApiProvider,
      Provider<ProfileProxy> proxyProvider) {
    return new AdvertPublisherService_MembersInjector(mApiProvider, proxyProvider);
  }

  @Override
  public void injectMembers(AdvertPublisherService instance) {
    injectMApi(instance, mApiProvider.get());
    injectProxy(instance, proxyProvider.get());
  }

  public static void injectMApi(AdvertPublisherService instance, MyMarketRepository mApi) {
    instance.mApi = mApi;
  }

  public static void injectProxy(AdvertPublisherService instance, ProfileProxy proxy) {
    instance.proxy = proxy;
  }
}
