package com.zalvania.mymarket.ui.create;

import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets this class's @Inject fields in declaration order; the providers are asked again on every
 * injectMembers call.
 */
public final class CreateAdvertStageDialogFragment_MembersInjector implements MembersInjector<CreateAdvertStageDialogFragment> {
  private final Provider<ProfileProxy> profileProxyProvider;

  private final Provider<MyMarketRepository> repositoryProvider;

  private final Provider<AbsTokenDispatcher> tokenDispatcherProvider;

  public CreateAdvertStageDialogFragment_MembersInjector(Provider<ProfileProxy> profileProxyProvider,
      Provider<MyMarketRepository> repositoryProvider,
      Provider<AbsTokenDispatcher> tokenDispatcherProvider) {
    this.profileProxyProvider = profileProxyProvider;
    this.repositoryProvider = repositoryProvider;
    this.tokenDispatcherProvider = tokenDispatcherProvider;
  }

  public static MembersInjector<CreateAdvertStageDialogFragment> create(Provider<ProfileProxy> profileProxyProvider,
      Provider<MyMarketRepository> repositoryProvider,
      Provider<AbsTokenDispatcher> tokenDispatcherProvider) {
    return new CreateAdvertStageDialogFragment_MembersInjector(profileProxyProvider, repositoryProvider, tokenDispatcherProvider);
  }

  @Override
  public void injectMembers(CreateAdvertStageDialogFragment instance) {
    injectProfileProxy(instance, profileProxyProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectTokenDispatcher(instance, tokenDispatcherProvider.get());
  }

  public static void injectProfileProxy(CreateAdvertStageDialogFragment instance, ProfileProxy profileProxy) {
    instance.profileProxy = profileProxy;
  }

  public static void injectRepository(CreateAdvertStageDialogFragment instance, MyMarketRepository repository) {
    instance.repository = repository;
  }

  public static void injectTokenDispatcher(CreateAdvertStageDialogFragment instance, AbsTokenDispatcher tokenDispatcher) {
    instance.tokenDispatcher = tokenDispatcher;
  }
}
