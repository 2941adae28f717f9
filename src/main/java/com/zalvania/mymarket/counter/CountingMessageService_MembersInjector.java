/*
 * Dagger member injector for CountingMessageService that sets its database and repository fields.
 * Values are fetched from their Providers each time injectMembers runs, and the fields are
 * assigned directly, so the service must keep them visible to this package and not final.
 */
package com.zalvania.mymarket.counter;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.db.MyMarketDb;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CountingMessageService_MembersInjector implements MembersInjector<CountingMessageService> {
  /**
   * Queried during each injection; the binding decides if the database is shared or new.
   */
  private final Provider<MyMarketDb> mMyMarketDbProvider;

  private final Provider<MyMarketRepository> mSelretiaServerProvider;

  public CountingMessageService_MembersInjector(Provider<MyMarketDb> mMyMarketDbProvider,
      Provider<MyMarketRepository> mSelretiaServerProvider) {
    this.mMyMarketDbProvider = mMyMarketDbProvider;
    this.mSelretiaServerProvider = mSelretiaServerProvider;
  }

  public static MembersInjector<CountingMessageService> create(
      Provider<MyMarketDb> mMyMarketDbProvider,
      Provider<MyMarketRepository> mSelretiaServerProvider) {
    return new CountingMessageService_MembersInjector(mMyMarketDbProvider, mSelretiaServerProvider);
  }

  @Override
  public void injectMembers(CountingMessageService instance) {
    // The database is set before the repository; neither assignment depends on the other.
    injectMMyMarketDb(instance, mMyMarketDbProvider.get());
    injectMSelretiaServer(instance, mSelretiaServerProvider.get());
  }

  public static void injectMMyMarketDb(CountingMessageService instance,
      MyMarketDb mMyMarketDb) {
    instance.mMyMarketDb = mMyMarketDb;
  }

  /**
   * Static setter so the repository alone can be assigned, without an injector instance.
   */
  public static void injectMSelretiaServer(CountingMessageService instance,
      MyMarketRepository mSelretiaServer) {
    instance.mSelretiaServer = mSelretiaServer;
  }
}
