/*
 * Dagger members injector for MyMarketHomeFragment. Each static method assigns one dependency
 * directly to the fragment's field, so those fields need to be visible to this package.
 */
package com.zalvania.mymarket.ui.home;

import com.jallania.corelib.db.AbsDb;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class MyMarketHomeFragment_MembersInjector {
  public static void injectMProfileProxy(MyMarketHomeFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }

  public static void injectMApi(MyMarketHomeFragment instance, MyMarketRepository mApi) {
    instance.mApi = mApi;
  }

  public static void injectMDb(MyMarketHomeFragment instance, AbsDb mDb) {
    instance.mDb = mDb;
  }

  /**
   * The fragment receives the same AbsTokenDispatcher type that the net loaders take in their
   * constructors.
   */
  public static void injectMTokenDispatcher(MyMarketHomeFragment instance, AbsTokenDispatcher mTokenDispatcher) {
    instance.mTokenDispatcher = mTokenDispatcher;
  }

  public static void injectMPicasso(MyMarketHomeFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
