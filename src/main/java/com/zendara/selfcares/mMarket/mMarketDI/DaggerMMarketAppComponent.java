/*
 * Builds the app-level dependency graph for the mMarket features and fills fields of app classes
 * from it. The Builder supplies a MMarketAppModule (or a default one), the constructor stores it,
 * and initialize turns the module's factory methods into Providers; DoubleCheck makes the Db, HTTP
 * client, image cache and Picasso single instances per component. The plus methods open child
 * graphs: MyMarketComponentImpl adds a repository built on the shared HTTP client and injects
 * fragments, services and content providers, while CoreLibSubComponentImpl exposes only the
 * locale. The private getters call the module's provide methods on every request, so whether they
 * return a fresh object depends on the module.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;
import com.zalvania.mymarket.core.BaseMarketFragment;
import com.zalvania.mymarket.core.BaseMarketFragment_MembersInjector;
import com.zalvania.mymarket.counter.CountingMessageJobService;
import com.zalvania.mymarket.counter.CountingMessageJobService_MembersInjector;
import com.zalvania.mymarket.counter.CountingMessageService;
import com.zalvania.mymarket.counter.CountingMessageService_MembersInjector;
import com.zalvania.mymarket.db.MyMarketDb;
import com.zalvania.mymarket.di.MyMarketComponent;
import com.zalvania.mymarket.di.MyMarketModule;
import com.zalvania.mymarket.di.MyMarketModule_ProvideApiFactory;
import com.zalvania.mymarket.provider.LongOperationContentProvider;
import com.zalvania.mymarket.provider.LongOperationContentProvider_MembersInjector;
import com.zalvania.mymarket.provider.MessageContentProvider;
import com.zalvania.mymarket.provider.MessageContentProvider_MembersInjector;
import com.zalvania.mymarket.ui.adverts.AdvertListFragment;
import com.zalvania.mymarket.ui.adverts.AdvertListFragment_MembersInjector;
import com.zalvania.mymarket.ui.chat.ChatFragment;
import com.zalvania.mymarket.ui.chat.ChatFragment_MembersInjector;
import com.zalvania.mymarket.ui.chat.MessagePublisherService;
import com.zalvania.mymarket.ui.chat.MessagePublisherService_MembersInjector;
import com.zalvania.mymarket.ui.create.AdvertPublisherService;
import com.zalvania.mymarket.ui.create.AdvertPublisherService_MembersInjector;
import com.zalvania.mymarket.ui.create.CreateAdvertFragment;
import com.zalvania.mymarket.ui.create.CreateAdvertStageDialogFragment;
import com.zalvania.mymarket.ui.create.CreateAdvertStageDialogFragment_MembersInjector;
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage1Fragment;
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage1Fragment_MembersInjector;
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage2Fragment;
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage2Fragment_MembersInjector;
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment;
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment_MembersInjector;
import com.zalvania.mymarket.ui.home.bar.HomeBottomSheetDialog;
import com.zalvania.mymarket.ui.home.bar.HomeBottomSheetDialog_MembersInjector;
import com.zalvania.mymarket.ui.mymessage.MyMessageFragment;
import com.zalvania.mymarket.ui.mymessage.MyMessageFragment_MembersInjector;
import com.zalvania.mymarket.ui.profile.ProfileFragment;
import com.zalvania.mymarket.ui.profile.ProfileFragment_MembersInjector;
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment;
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment_MembersInjector;
import com.selretia.hormuudapp.core.BaseToolbarLoader;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.jallania.corelib.db.AbsDb;
import com.jallania.corelib.di.CoreLibModule;
import com.jallania.corelib.di.CoreLibSubComponent;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.zendara.selfcares.App;
import com.zendara.selfcares.App_MembersInjector;
import com.zendara.selfcares.PushNotificationService;
import com.zendara.selfcares.mMarket.AuthHeaderInterceptor;
import com.zendara.selfcares.mMarket.Db;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Locale;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ss.com.bannerslider.ImageLoadingService;

public final class DaggerMMarketAppComponent implements MMarketAppComponent {
  /**
   * Kept so the private getters can call the module's provide methods directly, since no Provider
   * field is held for locale, MyMarketDb, profile proxy, AbsDb, token dispatcher or image loading
   * service.
   */
  private final MMarketAppModule mMarketAppModule;

  /**
   * Not wrapped in DoubleCheck; its only reader here is the HTTP client factory, and that client
   * is cached once built.
   */
  private Provider<AuthHeaderInterceptor> provideAuthInterceptorProvider;

  /**
   * Not wrapped in DoubleCheck and only passed to the interceptor factory; the private getters
   * obtain the context by calling the module directly instead of through this field.
   */
  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideHttpClientProvider;

  /**
   * Single Db per component, shared by the HTTP client, getAbsDb and getAbsTokenDispatcher, so
   * they all work over the same object.
   */
  private Provider<Db> provideDbProvider;

  /**
   * Single cache per component; Picasso is built with it and ProfileFragment also receives it
   * directly, so both see the same cached images.
   */
  private Provider<Cache> provideImageCacheProvider;

  private Provider<Picasso> providePicassoProvider;

  /**
   * Only Builder.build calls this, and it always passes a non-null module, either the one given or
   * a default.
   */
  private DaggerMMarketAppComponent(MMarketAppModule mMarketAppModuleParam) {
    this.mMarketAppModule = mMarketAppModuleParam;
    initialize(mMarketAppModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(), which means a default MMarketAppModule is used.
   */
  public static MMarketAppComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final MMarketAppModule mMarketAppModuleParam) {
    // DoubleCheck runs the factory on the first get, stores the result and synchronizes that first
    // call so concurrent callers receive the same instance.
    this.provideDbProvider = DoubleCheck.provider(MMarketAppModule_ProvideDbFactory.create(mMarketAppModuleParam));
    this.provideContextProvider = MMarketAppModule_ProvideContextFactory.create(mMarketAppModuleParam);
    this.provideAuthInterceptorProvider = MMarketAppModule_ProvideAuthInterceptorFactory.create(mMarketAppModuleParam, provideContextProvider);
    // Needs provideDbProvider and provideAuthInterceptorProvider already set. One client is built
    // per component and shared by Picasso and every subcomponent's repository.
    this.provideHttpClientProvider = DoubleCheck.provider(MMarketAppModule_ProvideHttpClientFactory
    .create(mMarketAppModuleParam, provideDbProvider, provideAuthInterceptorProvider));
    this.provideImageCacheProvider = DoubleCheck.provider(MMarketAppModule_ProvideImageCacheFactory
    .create(mMarketAppModuleParam));
    this.providePicassoProvider = DoubleCheck.provider(MMarketAppModule_ProvidePicassoFactory
    .create(mMarketAppModuleParam, provideHttpClientProvider, provideImageCacheProvider));
  }

  /**
   * The App receives only the image loading service, which wraps the shared Picasso.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  /**
   * Both of these bodies are empty, so these targets receive no fields from this graph.
   */
  @Override
  public void inject(BaseToolbarLoader loader){
  }

  @Override
  public void inject(PushNotificationService service){
  }

  /**
   * A null module throws NullPointerException here. Each call returns a new subcomponent with its
   * own repository provider, so two calls give two repositories that share one HTTP client.
   */
  @Override
  public MyMarketComponent plus(MyMarketModule myMarketModule) {
    Preconditions.checkNotNull(myMarketModule);
    return new MyMarketComponentImpl(myMarketModule);
  }

  /**
   * The module is checked for null but not kept by the subcomponent, which only forwards
   * getLocale.
   */
  @Override
  public CoreLibSubComponent plus(CoreLibModule coreModule) {
    Preconditions.checkNotNull(coreModule);
    return new CoreLibSubComponentImpl(coreModule);
  }

  /**
   * Computed from the context on each call and shared by both subcomponents' getLocale.
   */
  private Locale getLocale() {
    return MMarketAppModule_ProvideLocaleFactory.provideLocale(mMarketAppModule, MMarketAppModule_ProvideContextFactory
    .provideContext(mMarketAppModule));
  }

  /**
   * Built from the context, not from provideDbProvider, so this database object is separate from
   * the Db behind getAbsDb.
   */
  private MyMarketDb getMyMarketDb() {
    return MMarketAppModule_ProvideMyMarketDbFactory.provideMyMarketDb(mMarketAppModule, MMarketAppModule_ProvideContextFactory
    .provideContext(mMarketAppModule));
  }

  /**
   * Wraps the single Db; the wrapping call runs on every request.
   */
  private AbsDb getAbsDb() {
    return MMarketAppModule_ProvideAbsDbFactory.provideAbsDb(mMarketAppModule, provideDbProvider.get());
  }

  private ProfileProxy getProfileProxy() {
    return MMarketAppModule_ProvideProfileProxyFactory.provideProfileProxy(mMarketAppModule, MMarketAppModule_ProvideContextFactory
    .provideContext(mMarketAppModule));
  }

  /**
   * Built over the single Db on every call, so each injected class asks the module for its own
   * dispatcher.
   */
  private AbsTokenDispatcher getAbsTokenDispatcher() {
    return MMarketAppModule_ProvideTokenDispatcherFactory.provideTokenDispatcher(mMarketAppModule, provideDbProvider.get());
  }

  /**
   * Wraps the single Picasso, which first forces the HTTP client and image cache if they were not
   * yet built.
   */
  private ImageLoadingService getImageLoadingService() {
    return MMarketAppModule_ProvideImageLoaderSrvFactory.provideImageLoaderSrv(mMarketAppModule, providePicassoProvider.get());
  }

  /**
   * Returns the instance for chaining; inject(App) ignores the return value.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectMLoadingService(instance, getImageLoadingService());
    return instance;
  }

  /**
   * The module is optional; without one build falls back to a default.
   */
  public static final class Builder {
    private MMarketAppModule mMarketAppModule;

    private Builder() {
    }

    /**
     * A null module fails here at once rather than later in build.
     */
    public Builder mMarketAppModule(MMarketAppModule mMarketAppModule) {
      this.mMarketAppModule = Preconditions.checkNotNull(mMarketAppModule);
      return this;
    }

    /**
     * The default module is stored in the field, so a second build reuses that module object but
     * still creates a new component with its own single instances.
     */
    public MMarketAppComponent build() {
      if (mMarketAppModule == null) {
        this.mMarketAppModule = new MMarketAppModule();
      }
      return new DaggerMMarketAppComponent(mMarketAppModule);
    }
  }

  /**
   * Non-static inner class, so it reaches the outer component's private getters.
   */
  private final class CoreLibSubComponentImpl implements CoreLibSubComponent {
    private CoreLibSubComponentImpl(CoreLibModule coreModule) {
    }

    @Override
    public Locale getLocale() {
      return DaggerMMarketAppComponent.this.getLocale();
    }
  }

  /**
   * Non-static inner class, so it reads the outer component's Providers, including the shared HTTP
   * client, Picasso and image cache.
   */
  private final class MyMarketComponentImpl implements MyMarketComponent {
    /**
     * One repository per subcomponent, created on the first get and then reused by every class
     * this subcomponent injects.
     */
    private Provider<MyMarketRepository> provideApiProvider;

    private MyMarketComponentImpl(MyMarketModule myMarketModuleParam) {

      initialize(myMarketModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final MyMarketModule myMarketModuleParam) {
      // Needs the outer provideHttpClientProvider, which is set because the outer constructor
      // finishes initialize before plus can be called.
      this.provideApiProvider = DoubleCheck.provider(MyMarketModule_ProvideApiFactory
      .create(myMarketModuleParam, provideHttpClientProvider));
    }

    /**
     * The overload is chosen by the static type, so a subclass passed as a BaseMarketFragment gets
     * only the two base fields (repository and token dispatcher) and none of its own.
     */
    @Override
    public void inject(BaseMarketFragment fragment) {
      injectBaseMarketFragment(fragment);
    }

    @Override
    public void inject(AdvertListFragment fragment) {
      injectAdvertListFragment(fragment);
    }

    @Override
    public void inject(CreateAdvertStage1Fragment fragment) {
      injectCreateAdvertStage1Fragment(fragment);
    }

    @Override
    public void inject(ProfileFragment fragment) {
      injectProfileFragment(fragment);
    }

    @Override
    public void inject(CreateAdvertFragment fragment) {
      injectCreateAdvertFragment(fragment);
    }

    @Override
    public void inject(LongOperationContentProvider contentProvider) {
      injectLongOperationContentProvider(contentProvider);
    }

    @Override
    public void inject(AdvertPublisherService service) {
      injectAdvertPublisherService(service);
    }

    @Override
    public void inject(ViewAdvertFragment fragment) {
      injectViewAdvertFragment(fragment);
    }

    @Override
    public void inject(MessagePublisherService service) {
      injectMessagePublisherService(service);
    }

    @Override
    public void inject(MessageContentProvider contentProvider) {
      injectMessageContentProvider(contentProvider);
    }

    @Override
    public void inject(ChatFragment fragment) {
      injectChatFragment(fragment);
    }

    @Override
    public void inject(MyMarketHomeFragment fragment) {
      injectMyMarketHomeFragment(fragment);
    }

    @Override
    public void inject(MyMessageFragment fragment) {
      injectMyMessageFragment(fragment);
    }

    @Override
    public void inject(CreateAdvertStage2Fragment fragment) {
      injectCreateAdvertStage2Fragment(fragment);
    }

    @Override
    public void inject(CreateAdvertStageDialogFragment fragment) {
      injectCreateAdvertStageDialogFragment(fragment);
    }

    @Override
    public void inject(HomeBottomSheetDialog homeBottomSheet) {
      injectHomeBottomSheetDialog(homeBottomSheet);
    }

    @Override public void inject(CountingMessageService service) {
      injectCountingMessageService(service);
    }

    @Override public void inject(CountingMessageJobService jobService) {
      injectCountingMessageJobService(jobService);
    }

    @Override
    public Locale getLocale() {
      return DaggerMMarketAppComponent.this.getLocale();
    }

    private BaseMarketFragment injectBaseMarketFragment(BaseMarketFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      return instance;
    }

    /**
     * Base-class fields are set first through BaseMarketFragment_MembersInjector, then the
     * subclass adds Picasso and the profile proxy.
     */
    private AdvertListFragment injectAdvertListFragment(AdvertListFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      AdvertListFragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      AdvertListFragment_MembersInjector.injectMProfileProxy(instance, getProfileProxy());
      return instance;
    }

    private CreateAdvertStage1Fragment injectCreateAdvertStage1Fragment(CreateAdvertStage1Fragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      CreateAdvertStage1Fragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      return instance;
    }

    /**
     * The image cache given here is the same instance Picasso was built with.
     */
    private ProfileFragment injectProfileFragment(ProfileFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      ProfileFragment_MembersInjector.injectMProfileProxy(instance, getProfileProxy());
      ProfileFragment_MembersInjector.injectMImageCache(instance, provideImageCacheProvider.get());
      ProfileFragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      return instance;
    }

    private CreateAdvertFragment injectCreateAdvertFragment(CreateAdvertFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      return instance;
    }

    /**
     * Content providers get only MyMarketDb, with no repository or token dispatcher.
     */
    private LongOperationContentProvider injectLongOperationContentProvider(LongOperationContentProvider instance) {
      LongOperationContentProvider_MembersInjector.injectMDb(instance, getMyMarketDb());
      return instance;
    }

    /**
     * Not a BaseMarketFragment, so it uses its own injector and receives no token dispatcher.
     */
    private AdvertPublisherService injectAdvertPublisherService(AdvertPublisherService instance) {
      AdvertPublisherService_MembersInjector.injectMApi(instance, provideApiProvider.get());
      AdvertPublisherService_MembersInjector.injectProxy(instance, getProfileProxy());
      return instance;
    }

    private ViewAdvertFragment injectViewAdvertFragment(ViewAdvertFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      ViewAdvertFragment_MembersInjector.injectMProfileProxy(instance, getProfileProxy());
      ViewAdvertFragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      return instance;
    }

    /**
     * Receives only the shared repository.
     */
    private MessagePublisherService injectMessagePublisherService(MessagePublisherService instance) {
      MessagePublisherService_MembersInjector.injectMRepository(instance, provideApiProvider.get());
      return instance;
    }

    private MessageContentProvider injectMessageContentProvider(MessageContentProvider instance) {
      MessageContentProvider_MembersInjector.injectMDb(instance, getMyMarketDb());
      return instance;
    }

    /**
     * Gets AbsDb, which wraps the single Db, whereas the content providers use MyMarketDb from the
     * context.
     */
    private ChatFragment injectChatFragment(ChatFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      ChatFragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      ChatFragment_MembersInjector.injectMDb(instance, getAbsDb());
      return instance;
    }

    /**
     * Sets repository and token dispatcher through its own injector instead of the base one,
     * alongside Picasso, AbsDb and the profile proxy.
     */
    private MyMarketHomeFragment injectMyMarketHomeFragment(MyMarketHomeFragment instance) {
      MyMarketHomeFragment_MembersInjector.injectMProfileProxy(instance, getProfileProxy());
      MyMarketHomeFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      MyMarketHomeFragment_MembersInjector.injectMDb(instance, getAbsDb());
      MyMarketHomeFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      MyMarketHomeFragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      return instance;
    }

    private MyMessageFragment injectMyMessageFragment(MyMessageFragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      MyMessageFragment_MembersInjector.injectMDB(instance, getAbsDb());
      MyMessageFragment_MembersInjector.injectMProfileProxy(instance, getProfileProxy());
      return instance;
    }

    private CreateAdvertStage2Fragment injectCreateAdvertStage2Fragment(CreateAdvertStage2Fragment instance) {
      BaseMarketFragment_MembersInjector.injectMApi(instance, provideApiProvider.get());
      BaseMarketFragment_MembersInjector.injectMTokenDispatcher(instance, getAbsTokenDispatcher());
      CreateAdvertStage2Fragment_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      return instance;
    }

    /**
     * Uses its own injector for the same repository and dispatcher values plus the profile proxy.
     */
    private CreateAdvertStageDialogFragment injectCreateAdvertStageDialogFragment(CreateAdvertStageDialogFragment instance) {
      CreateAdvertStageDialogFragment_MembersInjector.injectProfileProxy(instance, getProfileProxy());
      CreateAdvertStageDialogFragment_MembersInjector.injectRepository(instance, provideApiProvider.get());
      CreateAdvertStageDialogFragment_MembersInjector.injectTokenDispatcher(instance, getAbsTokenDispatcher());
      return instance;
    }

    /**
     * Uses MyMarketDb rather than AbsDb, together with the shared Picasso.
     */
    private HomeBottomSheetDialog injectHomeBottomSheetDialog(HomeBottomSheetDialog instance) {
      HomeBottomSheetDialog_MembersInjector.injectMPicasso(instance, providePicassoProvider.get());
      HomeBottomSheetDialog_MembersInjector.injectMDb(instance, getMyMarketDb());
      return instance;
    }

    /**
     * Both counting services get the same pair: MyMarketDb and this subcomponent's single
     * repository.
     */
    private CountingMessageService injectCountingMessageService(CountingMessageService instance) {
      CountingMessageService_MembersInjector.injectMMyMarketDb(instance, getMyMarketDb());
      CountingMessageService_MembersInjector.injectMSelretiaServer(instance, provideApiProvider.get());
      return instance;
    }

    private CountingMessageJobService injectCountingMessageJobService(CountingMessageJobService instance) {
      CountingMessageJobService_MembersInjector.injectMMyMarketDb(instance, getMyMarketDb());
      CountingMessageJobService_MembersInjector.injectMSelretiaServer(instance, provideApiProvider.get());
      return instance;
    }
  }
}
