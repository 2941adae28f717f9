/*
 * Tells Dagger how to build the market feature's shared objects: the app-wide Context, two
 * databases opened for writing, an OkHttp client with an auth-header interceptor, a Picasso
 * instance that downloads through that client into an LRU memory cache, and a banner image loader
 * that wraps Picasso. Providers marked @Singleton (Db, Picasso, OkHttpClient, Cache) run once per
 * component. The rest run on every injection. Db is opened before it is handed out and is also
 * bound as AbsDb, so both types resolve to the same instance.
 */
package com.zendara.selfcares.mMarket.mMarketDI;

import android.content.Context;

import com.zalvania.mymarket.authdata.ProfileProxy;
import com.zalvania.mymarket.db.MyMarketDb;
import com.zalvania.mymarket.utils.Utils;
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.jallania.corelib.db.AbsDb;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.zendara.selfcares.App;
import com.zendara.selfcares.mMarket.AuthHeaderInterceptor;
import com.zendara.selfcares.mMarket.Db;
import com.zendara.selfcares.mMarket.SelretiaProfileProxy;
import com.zendara.selfcares.mMarket.PicassoImageLoadingService;

import dagger.Provides;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import ss.com.bannerslider.ImageLoadingService;

@dagger.Module
public class MMarketAppModule {

    /**
     * Every Context request resolves to the application object, not to an activity, so objects
     * built from it do not hold on to a screen.
     */
    @Provides
    public Context provideContext() {
        return App.Companion.getApp();
    }

    @Provides
    @Singleton
    public Db provideDb() {
        // openWrite is called before return, so any consumer of Db or AbsDb gets a database that
        // is already writable.
        Db db = new Db(App.Companion.getApp());
        db.openWrite();
        return db;
    }

    @Provides
    public AbsTokenDispatcher provideTokenDispatcher(Db db) {
        return new FirebaseTokenDispatcher(db);
    }

    /**
     * Image downloads go through the same singleton OkHttpClient, so they also pass through the
     * auth interceptor.
     */
    @Provides
    @Singleton
    public Picasso providePicasso(OkHttpClient okHttpClient, Cache imageCache) {
        return new Picasso.Builder(App.Companion.getApp())
                .downloader(new OkHttp3Downloader(okHttpClient))
                .memoryCache(imageCache)
                .build();
    }

    @Provides
    @Singleton
    public OkHttpClient provideHttpClient(Db db, AuthHeaderInterceptor authInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // With 3 minutes, the connect timeout and the whole-call timeout are each 180 seconds.
        int timeoutMinutes = 3;
        builder.connectTimeout(timeoutMinutes, TimeUnit.MINUTES);
        builder.callTimeout(timeoutMinutes, TimeUnit.MINUTES);

        builder.readTimeout(timeoutMinutes, TimeUnit.MINUTES);
        builder.readTimeout(60, TimeUnit.SECONDS);

        builder.addInterceptor(authInterceptor);
        return builder.build();
    }

    @Provides
    public AuthHeaderInterceptor provideAuthInterceptor(Context ctx) {
        return new AuthHeaderInterceptor(ctx);
    }

    @Provides
    @Singleton
    public Cache provideImageCache() {
        return new LruCache(App.Companion.getApp());
    }

    @Provides
    public ProfileProxy provideProfileProxy(Context ctx) {
        return new SelretiaProfileProxy(ctx);
    }

    /**
     * Unscoped, so each injection builds and opens a fresh MyMarketDb rather than sharing one.
     */
    @Provides
    public MyMarketDb provideMyMarketDb(Context ctx) {
        MyMarketDb db = new MyMarketDb(ctx);
        db.openWrite();
        return db;
    }

    @Provides
    public Locale provideLocale(Context ctx) {
        // The Locale comes from the language string that Utils reads from the context, taken as
        // the language code.
        return new Locale(Utils.INSTANCE.getCurrentLocaleString(ctx));
    }

    @Provides
    public ImageLoadingService provideImageLoaderSrv(Picasso picasso) {
        return new PicassoImageLoadingService(picasso);
    }

    /**
     * Db is a singleton, so AbsDb consumers share the same opened instance as Db consumers.
     */
    @Provides
    public AbsDb provideAbsDb(Db db) {
        return db;
    }

}
