package com.zalvania.mymarket.ui.adverts;

import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class AdvertListFragment_MembersInjector {
  public static void injectMPicasso(AdvertListFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMProfileProxy(AdvertListFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }
}
