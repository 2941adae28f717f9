package com.zalvania.mymarket.ui.home.bar;

import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.db.MyMarketDb;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class HomeBottomSheetDialog_MembersInjector implements MembersInjector<HomeBottomSheetDialog> {
  private final Provider<Picasso> mPicassoProvider;

  private final Provider<MyMarketDb> mDbProvider;

  public HomeBottomSheetDialog_MembersInjector(Provider<Picasso> mPicassoProvider,
      Provider<MyMarketDb> mDbProvider) {
    this.mPicassoProvider = mPicassoProvider;
    this.mDbProvider = mDbProvider;
  }

  public static MembersInjector<HomeBottomSheetDialog> create(Provider<Picasso> mPicassoProvider,
      Provider<MyMarketDb> mDbProvider) {
    return new HomeBottomSheetDialog_MembersInjector(mPicassoProvider, mDbProvider);
  }

  @Override
  public void injectMembers(HomeBottomSheetDialog instance) {
    injectMPicasso(instance, mPicassoProvider.get());
    injectMDb(instance, mDbProvider.get());
  }

  public static void injectMPicasso(HomeBottomSheetDialog instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMDb(HomeBottomSheetDialog instance, MyMarketDb mDb) {
    instance.mDb = mDb;
  }
}
