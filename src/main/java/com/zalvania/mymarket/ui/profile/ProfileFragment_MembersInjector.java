package com.zalvania.mymarket.ui.profile;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class ProfileFragment_MembersInjector {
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
