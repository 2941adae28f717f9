package com.zalvania.mymarket.ui.mymessage;

import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.jallania.corelib.db.AbsDb;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the BaseMarketFragment fields first, through its injector, then this class's own @Inject
 * fields, in declaration order.
 */
public final class MyMessageFragment_MembersInjector implements MembersInjector<MyMessageFragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<AbsDb> mDBProvider;

  private final Provider<ProfileProxy> mProfileProxyProvider;

  public MyMessageFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<AbsDb> mDBProvider,
      Provider<ProfileProxy> mProfileProxyProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mDBProvider = mDBProvider;
    this.mProfileProxyProvider = mProfileProxyProvider;
  }

  public static MembersInjector<MyMessageFragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<AbsDb> mDBProvider,
      Provider<ProfileProxy> mProfileProxyProvider) {
    return new MyMessageFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mDBProvider, mProfileProxyProvider);
  }

  @Override
  public void injectMembers(MyMessageFragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMDB(instance, mDBProvider.get());
    injectMProfileProxy(instance, mProfileProxyProvider.get());
  }

  public static void injectMDB(MyMessageFragment instance, AbsDb mDB) {
    instance.mDB = mDB;
  }

  public static void injectMProfileProxy(MyMessageFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }
}
