/*
 * Dagger members injector that sets the App's image-loading service field from a provider; create
 * builds one, and injectMembers assigns the field directly.
 */
package com.zendara.selfcares;

import dagger.MembersInjector;

import javax.inject.Provider;

import ss.com.bannerslider.ImageLoadingService;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<ImageLoadingService> mLoadingServiceProvider;

  public App_MembersInjector(Provider<ImageLoadingService> mLoadingServiceProvider) {
    this.mLoadingServiceProvider = mLoadingServiceProvider;
  }

  public static MembersInjector<App> create(
      Provider<ImageLoadingService> mLoadingServiceProvider) {
    return new App_MembersInjector(mLoadingServiceProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // The provider is queried on every injection, so whether instances are shared depends on how
    // that provider is bound.
    injectMLoadingService(instance, mLoadingServiceProvider.get());
  }

  public static void injectMLoadingService(App instance, ImageLoadingService mLoadingService) {
    instance.mLoadingService = mLoadingService;
  }
}
