package com.zalvania.mymarket.ui.home.bar;

import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.db.MyMarketDb;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class HomeBottomSheetDialog_MembersInjector {
  public static void injectMPicasso(HomeBottomSheetDialog instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMDb(HomeBottomSheetDialog instance, MyMarketDb mDb) {
    instance.mDb = mDb;
  }
}
