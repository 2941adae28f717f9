package com.zendara.selfcares.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.zendara.selfcares.App;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out: Android installs the manifest's content providers (Firebase's init
 * provider, the market's providers) before Application.onCreate. Then App.onCreate runs as it does on a device.
 * (robolectric.properties names this shadow.)
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {
  @RealObject private App app;

  @Implementation
  @SuppressWarnings("unchecked")
  protected void onCreate() throws Exception {
    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
        PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
    for (ProviderInfo provider : info.providers) {
      Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
    }
    reflector(AppReflector.class, app).onCreate();
  }

  @ForType(App.class)
  interface AppReflector {
    @Direct
    void onCreate();
  }
}
