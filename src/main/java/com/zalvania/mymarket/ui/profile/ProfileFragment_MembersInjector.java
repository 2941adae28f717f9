package com.zalvania.mymarket.ui.profile;

import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the BaseMarketFragment fields first, through its injector, then this class's own @Inject
 * fields, in declaration order.
 */
public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<ProfileProxy> mProfileProxyProvider;

  private final Provider<Cache> mImageCacheProvider;

  private final Provider<Picasso> mPicassoProvider;

  public ProfileFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<ProfileProxy> mProfileProxyProvider,
      Provider<Cache> mImageCacheProvider,
      Provider<Picasso> mPicassoProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mProfileProxyProvider = mProfileProxyProvider;
    this.mImageCacheProvider = mImageCacheProvider;
    this.mPicassoProvider = mPicassoProvider;
  }

  public static MembersInjector<ProfileFragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<ProfileProxy> mProfileProxyProvider,
      Provider<Cache> mImageCacheProvider,
      Provider<Picasso> mPicassoProvider) {
    return new ProfileFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mProfileProxyProvider, mImageCacheProvider, mPicassoProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMProfileProxy(instance, mProfileProxyProvider.get());
    injectMImageCache(instance, mImageCacheProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
  }

  public static void injectMProfileProxy(ProfileFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }

  public static void injectMImageCache(ProfileFragment instance, Cache mImageCache) {
    instance.mImageCache = mImageCache;
  }

  public static void injectMPicasso(ProfileFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
