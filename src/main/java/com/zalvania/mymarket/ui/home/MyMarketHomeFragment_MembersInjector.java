package com.zalvania.mymarket.ui.home;

import com.jallania.corelib.db.AbsDb;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class MyMarketHomeFragment_MembersInjector implements MembersInjector<MyMarketHomeFragment> {
  private final Provider<ProfileProxy> mProfileProxyProvider;

  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsDb> mDbProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<Picasso> mPicassoProvider;

  public MyMarketHomeFragment_MembersInjector(Provider<ProfileProxy> mProfileProxyProvider,
      Provider<MyMarketRepository> mApiProvider,
      Provider<AbsDb> mDbProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider) {
    this.mProfileProxyProvider = mProfileProxyProvider;
    this.mApiProvider = mApiProvider;
    this.mDbProvider = mDbProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mPicassoProvider = mPicassoProvider;
  }

  public static MembersInjector<MyMarketHomeFragment> create(Provider<ProfileProxy> mProfileProxyProvider,
      Provider<MyMarketRepository> mApiProvider,
      Provider<AbsDb> mDbProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider) {
    return new MyMarketHomeFragment_MembersInjector(mProfileProxyProvider, mApiProvider, mDbProvider, mTokenDispatcherProvider, mPicassoProvider);
  }

  @Override
  public void injectMembers(MyMarketHomeFragment instance) {
    injectMProfileProxy(instance, mProfileProxyProvider.get());
    injectMApi(instance, mApiProvider.get());
    injectMDb(instance, mDbProvider.get());
    injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
  }

  public static void injectMProfileProxy(MyMarketHomeFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }

  public static void injectMApi(MyMarketHomeFragment instance, MyMarketRepository mApi) {
    instance.mApi = mApi;
  }

  public static void injectMDb(MyMarketHomeFragment instance, AbsDb mDb) {
    instance.mDb = mDb;
  }

  public static void injectMTokenDispatcher(MyMarketHomeFragment instance, AbsTokenDispatcher mTokenDispatcher) {
    instance.mTokenDispatcher = mTokenDispatcher;
  }

  public static void injectMPicasso(MyMarketHomeFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
