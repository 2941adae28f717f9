package com.zalvania.mymarket.provider;

import com.zalvania.mymarket.db.MyMarketDb;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class MessageContentProvider_MembersInjector implements MembersInjector<MessageContentProvider> {
  private final Provider<MyMarketDb> mDbProvider;

  public MessageContentProvider_MembersInjector(Provider<MyMarketDb> mDbProvider) {
    this.mDbProvider = mDbProvider;
  }

  public static MembersInjector<MessageContentProvider> create(Provider<MyMarketDb> mDbProvider) {
    return new MessageContentProvider_MembersInjector(mDbProvider);
  }

  @Override
  public void injectMembers(MessageContentProvider instance) {
    injectMDb(instance, mDbProvider.get());
  }

  public static void injectMDb(MessageContentProvider instance, MyMarketDb mDb) {
    instance.mDb = mDb;
  }
}
