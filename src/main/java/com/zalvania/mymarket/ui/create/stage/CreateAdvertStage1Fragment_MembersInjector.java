package com.zalvania.mymarket.ui.create.stage;

import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.squareup.picasso.Picasso;
import com.zalvania.mymarket.api.MyMarketRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the BaseMarketFragment fields first, through its injector, then this class's own @Inject
 * fields, in declaration order.
 */
public final class CreateAdvertStage1Fragment_MembersInjector implements MembersInjector<CreateAdvertStage1Fragment> {
  private final Provider<MyMarketRepository> mApiProvider;

  private final Provider<AbsTokenDispatcher> mTokenDispatcherProvider;

  private final Provider<Picasso> mPicassoProvider;

  public CreateAdvertStage1Fragment_MembersInjector(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider) {
    this.mApiProvider = mApiProvider;
    this.mTokenDispatcherProvider = mTokenDispatcherProvider;
    this.mPicassoProvider = mPicassoProvider;
  }

  public static MembersInjector<CreateAdvertStage1Fragment> create(Provider<MyMarketRepository> mApiProvider,
      Provider<AbsTokenDispatcher> mTokenDispatcherProvider,
      Provider<Picasso> mPicassoProvider) {
    return new CreateAdvertStage1Fragment_MembersInjector(mApiProvider, mTokenDispatcherProvider, mPicassoProvider);
  }

  @Override
  public void injectMembers(CreateAdvertStage1Fragment instance) {
    BaseMarketFragment_MembersInjector.injectMApi(instance, mApiProvider.get());
    BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, mTokenDispatcherProvider.get());
    injectMPicasso(instance, mPicassoProvider.get());
  }

  public static void injectMPicasso(CreateAdvertStage1Fragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
