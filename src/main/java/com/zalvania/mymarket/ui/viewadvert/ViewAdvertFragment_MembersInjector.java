package com.zalvania.mymarket.ui.viewadvert;

import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class ViewAdvertFragment_MembersInjector {
  public static void injectMProfileProxy(ViewAdvertFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }

  public static void injectMPicasso(ViewAdvertFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
