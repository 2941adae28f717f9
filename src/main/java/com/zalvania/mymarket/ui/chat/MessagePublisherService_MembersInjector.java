package com.zalvania.mymarket.ui.chat;

import com.zalvania.mymarket.api.MyMarketRepository;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class MessagePublisherService_MembersInjector {
  public static void injectMRepository(MessagePublisherService instance, MyMarketRepository mRepository) {
    instance.mRepository = mRepository;
  }
}
