package com.zendara.selfcares.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import androidx.core.content.FileProvider;
import com.zendara.selfcares.App;
import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out: Android installs the manifest's content providers (Firebase's init
 * provider, the market's providers) before Application.onCreate, and Retrofit knows it is on Android. Then App.onCreate
 * runs as it does on a device.
 * (robolectric.properties names this shadow.)
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {
  @RealObject private App app;

  @Implementation
  @SuppressWarnings("unchecked")
  protected void onCreate() throws Exception {
    // Retrofit runs enqueue() callbacks on the main thread when it finds itself on Android (vm "Dalvik"), as on a device
    String vm = System.getProperty("java.vm.name");
    System.setProperty("java.vm.name", "Dalvik");
    try {
      Class.forName("retrofit2.Platform", true, App.class.getClassLoader());
    } finally {
      System.setProperty("java.vm.name", vm);
    }
    // a new process starts with FileProvider's path cache empty (Robolectric keeps statics from test to test)
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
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
