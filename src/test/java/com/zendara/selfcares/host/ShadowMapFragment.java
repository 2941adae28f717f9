package com.zendara.selfcares.host;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's map, drawn by Google Play services, which this host lacks, behind the served map fragment:
 * getMapAsync hands the app a map that keeps the markers it adds and the camera position it moves to (a test reads
 * them from markers and camera). Nothing is drawn. (Named in a test's @Config(shadows = ...).)
 */
@Implements(SupportMapFragment.class)
public class ShadowMapFragment {
  public static final List<MarkerOptions> markers = new ArrayList<>();
  public static CameraPosition camera;

  @Implementation
  protected void getMapAsync(OnMapReadyCallback callback) {
    markers.clear();
    camera = null;
    CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, (name, a) -> name.equals("newLatLngZoom")
        ? ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], 0f, 0f)) : null));
    GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class, (name, a) -> {
      if (name.equals("addMarker")) markers.add((MarkerOptions) a[0]);
      if (name.equals("moveCamera")) camera = (CameraPosition) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0]);
      return name.equals("getMaxZoomLevel") ? 21f : null;
    }));
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
  }

  interface Answer {
    Object answer(String method, Object[] args);
  }

  private static <T> T delegate(Class<T> type, Answer answer) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
      Object r = answer.answer(m.getName(), args);
      if (r == null && m.getReturnType() == float.class) return 0f;
      if (r == null && m.getReturnType() == boolean.class) return false;
      if (r == null && m.getReturnType() == int.class) return 0;
      return r;
    }));
  }
}
