/*
 * Dagger member injector that writes a repository and a token dispatcher into the package-visible
 * fields of a BaseMarketFragment, taking each value from its Provider at injection time rather
 * than at construction.
 */
package com.zalvania.mymarket.core;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMarketFragment_MembersInjector implements MembersInjector<BaseMarketFragment> {
  /**
   * Asked on every injectMembers call, so each injected fragment gets whatever the binding
   * supplies at that moment.
   */
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  public BaseMarketFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
  }

  public static MembersInjector<BaseMarketFragment> create(
      Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider) {
    return new BaseMarketFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider);
  }

  @Override
  public void injectMembers(BaseMarketFragment instance) {
    // The repository is set before the dispatcher; neither write depends on the other.
    injectMApi(instance, mApiProvider.get());
    injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
  }

  /**
   * Static so a single field can be set without building the whole injector.
   */
  public static void injectMApi(BaseMarketFragment instance, MyMarketRepository mApi) {
    instance.mApi = mApi;
  }

  public static void injectMTokenDispatcher(BaseMarketFragment instance,
      AbsTokenDispatcher mTokenDispatcher) {
    instance.mTokenDispatcher = mTokenDispatcher;
  }
}
