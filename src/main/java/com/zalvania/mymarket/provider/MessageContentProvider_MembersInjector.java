package com.zalvania.mymarket.provider;

import com.zalvania.mymarket.db.MyMarketDb;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class MessageContentProvider_MembersInjector {
  public static void injectMDb(MessageContentProvider instance, MyMarketDb mDb) {
    instance.mDb = mDb;
  }
}
