package com.zalvania.mymarket.ui.chat;

import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.jallania.corelib.db.AbsDb;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the BaseMarketFragment fields first, through its injector, then this class's own @Inject
 * fields, in declaration order.
 */
public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<Picasso> mPicassoProvider;

  private final Provider<AbsDb> mDbProvider;

  public ChatFragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider,
      Provider<AbsDb> mDbProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mPicassoProvider = mPicassoProvider;
    this.mDbProvider = mDbProvider;
  }

  public static MembersInjector<ChatFragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider,
      Provider<AbsDb> mDbProvider) {
    return new ChatFragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mPicassoProvider, mDbProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
    injectMDb(instance, mDbProvider.get());
  }

  public static void injectMPicasso(ChatFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMDb(ChatFragment instance, AbsDb mDb) {
    instance.mDb = mDb;
  }
}
