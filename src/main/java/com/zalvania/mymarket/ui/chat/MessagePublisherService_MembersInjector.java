package com.zalvania.mymarket.ui.chat;

import com.zalvania.mymarket.api.MyMarketRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class MessagePublisherService_MembersInjector implements MembersInjector<MessagePublisherService> {
  private final Provider<MyMarketRepository> mRepositoryProvider;

  public MessagePublisherService_MembersInjector(Provider<MyMarketRepository> mRepositoryProvider) {
    this.mRepositoryProvider = mRepositoryProvider;
  }

  public static MembersInjector<MessagePublisherService> create(Provider<MyMarketRepository> mRepositoryProvider) {
    return new MessagePublisherService_MembersInjector(mRepositoryProvider);
  }

  @Override
  public void injectMembers(MessagePublisherService instance) {
    injectMRepository(instance, mRepositoryProvider.get());
  }

  public static void injectMRepository(MessagePublisherService instance, MyMarketRepository mRepository) {
    instance.mRepository = mRepository;
  }
}
