package com.zalvania.mymarket.ui.create;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class AdvertPublisherService_MembersInjector {
  public static void injectMApi(AdvertPublisherService instance, MyMarketRepository mApi) {
    instance.mApi = mApi;
  }

  public static void injectProxy(AdvertPublisherService instance, ProfileProxy proxy) {
    instance.proxy = proxy;
  }
}
