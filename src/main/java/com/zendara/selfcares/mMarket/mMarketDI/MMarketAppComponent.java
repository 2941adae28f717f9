/*
 * Declares the app-level Dagger graph over MMarketAppModule under singleton scope: three inject
 * targets receive fields, and two plus methods open child graphs for the market features and the
 * core library that reuse its scoped objects.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import com.zalvania.mymarket.di.MyMarketComponent;
import com.zalvania.mymarket.di.MyMarketModule;
import com.selretia.hormuudapp.core.BaseToolbarLoader;
import com.jallania.corelib.di.CoreLibModule;
import com.jallania.corelib.di.CoreLibSubComponent;
import com.zendara.selfcares.App;
import com.zendara.selfcares.PushNotificationService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {MMarketAppModule.class})
public interface MMarketAppComponent {

  void inject(App app);
  void inject(BaseToolbarLoader loader);
  void inject(PushNotificationService service);
  MyMarketComponent plus(MyMarketModule myMarketModule);
  CoreLibSubComponent plus(CoreLibModule coreModule);
}
