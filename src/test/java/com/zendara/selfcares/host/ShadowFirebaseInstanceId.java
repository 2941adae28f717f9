package com.zendara.selfcares.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, which this host lacks, behind the served Firebase instance id: getInstanceId
 * answers with the id and push token that FCM issued to this device, as on a phone with Play services (without them
 * the task fails). Named in robolectric.properties, so the start and every test have a device token.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
  public static final String TOKEN = "fcm-device-token-1";
  /** False for a device without Play services or network, where the task fails (a test sets it, then restores it). */
  public static boolean available = true;

  @Implementation
  protected Task<InstanceIdResult> getInstanceId() {
    if (!available) return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    return Tasks.forResult(new InstanceIdResult() {
      @Override
      public String getId() {
        return "device-1";
      }

      @Override
      public String getToken() {
        return TOKEN;
      }
    });
  }
}
