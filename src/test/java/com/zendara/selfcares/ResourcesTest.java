/*
 * Starts a bare AppCompatActivity under Robolectric and reads the app's name, its theme's
 * colorPrimary and a CardView dimension id through it.
 */
package com.zendara.selfcares;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The aapt-built resource APK is what Robolectric loads: the app's own strings, colours and theme resolve. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void appThemeAndStringsComeFromTheAppsRes() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    assertEquals("Zendara Selfcare", activity.getString(R.string.app_name));
    TypedValue primary = new TypedValue();
    // Resolving references turns the attribute into the colour value itself, so it can be compared
    // with getColor.
    activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
    assertEquals(activity.getColor(R.color.colorPrimary), primary.data);
    assertEquals(0x7f06034b, androidx.cardview.R.dimen.cardview_default_radius);
    // The same id is seen through Material's R class, so both libraries share one resource table.
    assertEquals(androidx.cardview.R.dimen.cardview_default_radius, com.google.android.material.R.dimen.cardview_default_radius);
  }
}
