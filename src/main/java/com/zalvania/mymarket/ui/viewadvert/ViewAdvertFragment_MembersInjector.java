package com.zalvania.mymarket.ui.viewadvert;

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
public final class ViewAdvertFragment_MembersInjector implements MembersInjector<ViewAdvertFragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<ProfileProxy> mProfileProxyProvider;

  private final Provider<Picasso> mPicassoProvider;

  public ViewAdvertFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<ProfileProxy> mProfileProxyProvider,
      Provider<Picasso> mPicassoProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mProfileProxyProvider = mProfileProxyProvider;
    this.mPicassoProvider = mPicassoProvider;
  }

  public static MembersInjector<ViewAdvertFragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<ProfileProxy> mProfileProxyProvider,
      Provider<Picasso> mPicassoProvider) {
    return new ViewAdvertFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mProfileProxyProvider, mPicassoProvider);
  }

  @Override
  public void injectMembers(ViewAdvertFragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMProfileProxy(instance, mProfileProxyProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
  }

  public static void injectMProfileProxy(ViewAdvertFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }

  public static void injectMPicasso(ViewAdvertFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
