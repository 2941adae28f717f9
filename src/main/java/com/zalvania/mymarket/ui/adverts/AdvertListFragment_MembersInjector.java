package com.zalvania.mymarket.ui.adverts;

import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the BaseMarketFragment fields first, through its injector, then this class's own @Inject
 * fields, in declaration order.
 */
public final class AdvertListFragment_MembersInjector implements MembersInjector<AdvertListFragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<Picasso> mPicassoProvider;

  private final Provider<ProfileProxy> mProfileProxyProvider;

  public AdvertListFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider,
      Provider<ProfileProxy> mProfileProxyProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mPicassoProvider = mPicassoProvider;
    this.mProfileProxyProvider = mProfileProxyProvider;
  }

  public static MembersInjector<AdvertListFragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider,
      Provider<ProfileProxy> mProfileProxyProvider) {
    return new AdvertListFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mPicassoProvider, mProfileProxyProvider);
  }

  @Override
  public void injectMembers(AdvertListFragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
    injectMProfileProxy(instance, mProfileProxyProvider.get());
  }

  public static void injectMPicasso(AdvertListFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMProfileProxy(AdvertListFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }
}
