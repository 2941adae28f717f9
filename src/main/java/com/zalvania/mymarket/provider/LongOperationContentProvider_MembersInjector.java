package com.zalvania.mymarket.provider;

import com.zalvania.mymarket.db.MyMarketDb;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class LongOperationContentProvider_MembersInjector implements MembersInjector<LongOperationContentProvider> {
  private final Provider<MyMarketDb> mDbProvider;

  public LongOperationContentProvider_MembersInjector(Provider<MyMarketDb> mDbProvider) {
    this.mDbProvider = mDbProvider;
  }

  public static MembersInjector<LongOperationContentProvider> create(Provider<MyMarketDb> mDbProvider) {
    return new LongOperationContentProvider_MembersInjector(mDbProvider);
  }

  @Override
  public void injectMembers(LongOperationContentProvider instance) {
    injectMDb(instance, mDbProvider.get());
  }

  public static void injectMDb(LongOperationContentProvider instance, MyMarketDb mDb) {
    instance.mDb = mDb;
  }
}
