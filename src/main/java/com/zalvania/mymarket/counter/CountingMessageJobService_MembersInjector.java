/*
 * Dagger member injector for CountingMessageJobService that sets its database and repository
 * fields. Both values come from Providers when injectMembers runs, and the fields are written
 * directly, so they must stay non-private and non-final in the service.
 */
package com.zalvania.mymarket.counter;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.db.MyMarketDb;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CountingMessageJobService_MembersInjector implements MembersInjector<CountingMessageJobService> {
  /**
   * Read once per injection; the binding decides whether each call returns a shared or a new
   * database.
   */
  private final Provider<MyMarketDb> mMyMarketDbProvider;

  private final Provider<MyMarketRepository> mSelretiaServerProvider;

  public CountingMessageJobService_MembersInjector(Provider<MyMarketDb> mMyMarketDbProvider,
      Provider<MyMarketRepository> mSelretiaServerProvider) {
    this.mMyMarketDbProvider = mMyMarketDbProvider;
    this.mSelretiaServerProvider = mSelretiaServerProvider;
  }

  public static MembersInjector<CountingMessageJobService> create(
      Provider<MyMarketDb> mMyMarketDbProvider,
      Provider<MyMarketRepository> mSelretiaServerProvider) {
    return new CountingMessageJobService_MembersInjector(mMyMarketDbProvider, mSelretiaServerProvider);
  }

  @Override
  public void injectMembers(CountingMessageJobService instance) {
    // The database is injected before the repository; the order carries no dependency.
    injectMMyMarketDb(instance, mMyMarketDbProvider.get());
    injectMSelretiaServer(instance, mSelretiaServerProvider.get());
  }

  /**
   * Static setter that lets a single field be assigned without an injector instance.
   */
  public static void injectMMyMarketDb(CountingMessageJobService instance,
      MyMarketDb mMyMarketDb) {
    instance.mMyMarketDb = mMyMarketDb;
  }

  public static void injectMSelretiaServer(CountingMessageJobService instance,
      MyMarketRepository mSelretiaServer) {
    instance.mSelretiaServer = mSelretiaServer;
  }
}
