package com.zendara.selfcares.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, which this host lacks, behind the served fused location client: the fused
 * provider answers with the newest fix of the device's own location providers, as on a device. A test gives the
 * device a position with shadowOf(locationManager).simulateLocation(...); without one the last location is null.
 * Location updates are the device's GPS updates, until removed by their callback.
 * (Named in a test's @Config(shadows = ...).)
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocation {
  private static final Map<LocationCallback, LocationListener> updates = new HashMap<>();

  @Implementation
  protected Task<Location> getLastLocation() {
    Location newest = null;
    for (String p : locationManager().getProviders(true)) {
      Location l = locationManager().getLastKnownLocation(p);
      if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
    }
    return Tasks.forResult(newest);
  }

  @Implementation
  protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    LocationListener listener = l -> callback.onLocationResult(LocationResult.create(Collections.singletonList(l)));
    updates.put(callback, listener);
    locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
        looper == null ? Looper.getMainLooper() : looper);
    return Tasks.forResult(null);
  }

  @Implementation
  protected Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = updates.remove(callback);
    if (listener != null) locationManager().removeUpdates(listener);
    return Tasks.forResult(null);
  }

  private static LocationManager locationManager() {
    return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
  }
}
