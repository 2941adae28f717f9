/*
 * Robolectric tests that drive the logged-in app through its store list and store details, the
 * three feedback flows and profile editing, against a StubServer that is reset before each test.
 * Most flows start from a simulated GPS fix (at) or a home-grid tile (feedback), then poll the UI
 * with until and rows until asynchronous server answers arrive. submit and assertFeedbackDialog
 * cover the shared feedback form and the read-only dialog for feedback already given. Some tests
 * launch a second AppHost to read back what the server stored. Others recreate the activity while
 * a save or upload is in flight, to check that its result still reaches the new screen.
 */
package com.zendara.selfcares.jobs;

import static com.zendara.selfcares.jobs.CampaignJobsTest.answer;
import static com.zendara.selfcares.jobs.CampaignJobsTest.laidOut;
import static com.zendara.selfcares.jobs.CampaignJobsTest.open;
import static com.zendara.selfcares.jobs.CampaignJobsTest.list;
import static com.zendara.selfcares.jobs.CampaignJobsTest.pick;
import static com.zendara.selfcares.jobs.CampaignJobsTest.picked;
import static com.zendara.selfcares.jobs.CampaignJobsTest.row;
import static com.zendara.selfcares.jobs.CampaignJobsTest.rows;
import static com.zendara.selfcares.jobs.CampaignJobsTest.toast;
import static com.zendara.selfcares.jobs.CampaignJobsTest.until;
import static com.zendara.selfcares.jobs.CampaignJobsTest.texts;
import static com.zendara.selfcares.jobs.CampaignJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.zendara.selfcares.R;
import com.zendara.selfcares.fragment.MyProfileFragment;
import com.zendara.selfcares.fragment.SubmitFeedbackFragment;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.ShadowFusedLocation;
import com.zendara.selfcares.host.ShadowMapFragment;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.util.ProfileDataStore;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stores and a store's details, store / agent / service feedback, the profile and its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocation.class, ShadowMapFragment.class})
public class StoreFeedbackProfileJobsTest {

  @Before
  public void seed() throws Exception {
    // Each test gets the seeded server data afresh; without the reset, feedback submitted or a
    // profile edited in one test would change what the next one sees.
    StubServer.reset();
  }

  // ---- stores ----

  @Test
  public void storesNearTheDeviceNearestFirstAndAStoresDetails() throws Exception {
    // The seeded profile for this mobile carries a 25 km search distance, so all three stores fall
    // inside it from the points used below.
    AppHost host = AppHost.logIn("0631234567");
    at(host, 9.5600, 44.0650);                                  // central Hargeisa; the profile's distance is 25 km
    // open navigates through the drawer item and returns the fragment that is shown.
    Fragment f = open(host, R.id.nav_myStore);
    // rows waits until the list shows exactly these titles in this order, which is nearest first
    // from the fix just set.
    rows(host, list(host, R.id.recyclerView_store), R.id.title_store,
        List.of("Zendara Main Store", "Zendara Jigjiga Yar", "Zendara Airport Branch"));
    RecyclerView list = f.requireView().findViewById(R.id.recyclerView_store);
    // texts collects the given view's text from every row, so index 1 is the second-nearest store.
    assertEquals("Jigjiga Yar, Hargeisa", texts(list, R.id.location).get(1));
    TextView search = f.requireView().findViewById(R.id.search_edit);
    search.setText("airport road");                              // by address too
    // The filter leaves a single row that matches on the address text rather than on the title.
    assertEquals(List.of("Zendara Airport Branch"), texts(list, R.id.title_store));
    // Clearing the search brings back the full list, so the second child clicked below is the same
    // store asserted at index 1.
    search.setText("");

    // laidOut forces a measure and layout so that getChildAt returns a real row and not null.
    laidOut(list).getChildAt(1).performClick();
    // The shadow map records its camera only once the details screen has placed the map, so the
    // asserts below would race without this wait.
    until(host, () -> ShadowMapFragment.camera != null);
    View v = top(host).requireView();
    assertEquals("Zendara Jigjiga Yar", text(v, R.id.title_store));
    assertEquals("Open 8:00-20:00. SIM cards and bundles.", text(v, R.id.desc));
    // Only the selected store is marked, not every store from the list.
    assertEquals(1, ShadowMapFragment.markers.size());
    assertEquals("Zendara Jigjiga Yar", ShadowMapFragment.markers.get(0).getTitle());
    // The 1e-9 tolerance requires the marker and camera to carry the store's coordinates
    // unrounded.
    assertEquals(9.5790, ShadowMapFragment.markers.get(0).getPosition().latitude, 1e-9);
    assertEquals(44.0480, ShadowMapFragment.camera.target.longitude, 1e-9);
  }

  @Test
  public void noLocationYetOffersARetryAndGpsOffAsksToEnableIt() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_myStore);
    // No fix has been simulated, so the store screen cannot get a location and must offer the
    // retry dialog; until polls for it.
    until(host, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Can't fetch location, Try Again", text(retry.findViewById(android.R.id.message)));
    at(host, 9.5180, 44.0890);                                   // the device has a fix now
    // Retrying with a fix present reorders the list from this point, so the store that was last
    // from central Hargeisa is now first.
    retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    rows(host, list(host, R.id.recyclerView_store), R.id.title_store,
        List.of("Zendara Airport Branch", "Zendara Main Store", "Zendara Jigjiga Yar"));
    // Retrying must leave exactly one GPS update request registered, not one per attempt.
    assertEquals(1, shadowOf(locationManager(host)).getLocationRequests(LocationManager.GPS_PROVIDER).size());

    open(host, R.id.nav_home);
    // Leaving the store screen unregisters its GPS request.
    assertTrue(shadowOf(locationManager(host)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()); // left: updates stop
    // With the GPS provider disabled, reopening the screen shows the enable-GPS dialog instead of
    // the retry dialog.
    shadowOf(locationManager(host)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    open(host, R.id.nav_myStore);
    AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("GPS is disabled in your device.\nPlease enable GPS", text(gps.findViewById(android.R.id.message)));
    // The positive button leaves the app; foreignIntents holds the intents sent outside it, and
    // the first one must be the system location settings.
    gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    host.settle();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.foreignIntents().get(0).getAction());
    gps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();  // Exit
    host.settle();
    // Exit on the GPS dialog sends navigation back to the home destination.
    assertEquals(R.id.nav_home, navDestination(host));
  }

  // ---- store, agent and service feedback; the shared form ----

  @Test
  public void storeFeedbackIsSubmittedThenShownReadOnly() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    // The store feedback list is sorted by distance, so it needs a fix just as the store screen
    // does.
    at(host, 9.5600, 44.0650);
    // feedback taps the home tile and then picks the store choice in its dialog.
    feedback(host, R.id.store_feedback);
    assertEquals("Store", text(host.current().findViewById(R.id.toolbar_title)));
    rows(host, list(host, R.id.recyclerView_store), R.id.title,
        List.of("Zendara Main Store", "Zendara Jigjiga Yar", "Zendara Airport Branch"));

    // This store has feedback seeded on the server, so tapping it opens the read-only dialog
    // instead of the form.
    row(host, R.id.recyclerView_store, 1).performClick();        // given before: read only
    assertFeedbackDialog(host, "Zendara Jigjiga Yar", 4, "Good", "Quick service");
    // Dismissing matters: assertFeedbackDialog waits on the latest showing dialog, and this one
    // would otherwise satisfy the next wait too early.
    ShadowDialog.getLatestDialog().dismiss();

    // The nearest store has no feedback yet, so tapping it opens the form.
    row(host, R.id.recyclerView_store, 0).performClick();
    submit(host, "Zendara Main Store", 5, "Friendly staff");
    row(host, R.id.recyclerView_store, 0).performClick();
    // Five stars are labelled "Excellent"; across these tests the labels run 1 Very bad, 2 Bad, 3
    // Average, 4 Good, 5 Excellent.
    assertFeedbackDialog(host, "Zendara Main Store", 5, "Excellent", "Friendly staff");
  }

  @Test
  public void agentFeedbackListSearchSubmit() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    feedback(host, R.id.agent_feedback);
    // With no search text all three seeded agents are listed, in this order.
    rows(host, list(host, R.id.recyclerView_agent), R.id.title, List.of("Amina Yusuf", "Faisal Ahmed", "Nimco Hassan"));
    TextView search = top(host).requireView().findViewById(R.id.search_edit);
    // A mobile-number fragment finds the one agent whose mobile contains it.
    search.setText("4000003");                                    // by mobile
    assertEquals(List.of("Nimco Hassan"), texts(list(host, R.id.recyclerView_agent).get(), R.id.title));
    // Upper-case text still matches the mixed-case name, so the name search ignores case.
    search.setText("FAISAL");
    row(host, R.id.recyclerView_agent, 0).performClick();
    assertFeedbackDialog(host, "Faisal Ahmed", 5, "Excellent", "Solved my problem");
    ShadowDialog.getLatestDialog().dismiss();
    // Clearing the search restores the full list, so row 0 is the first agent again.
    search.setText("");

    row(host, R.id.recyclerView_agent, 0).performClick();
    // Two stars on an agent without prior feedback; the read-only dialog afterwards must show the
    // label "Bad".
    submit(host, "Amina Yusuf", 2, "Kept me waiting");
    row(host, R.id.recyclerView_agent, 0).performClick();
    assertFeedbackDialog(host, "Amina Yusuf", 2, "Bad", "Kept me waiting");
  }

  @Test
  public void serviceFeedbackForTheSubscribedServices() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    feedback(host, R.id.service_feedback);
    // Only two services are listed, the ones the test name calls subscribed, not every service.
    rows(host, list(host, R.id.recyclerView_feedback), R.id.title, List.of("M-Education", "Mobile Market"));
    row(host, R.id.recyclerView_feedback, 0).performClick();
    // Three stars map to "Average".
    assertFeedbackDialog(host, "M-Education", 3, "Average", "Useful lessons");
    ShadowDialog.getLatestDialog().dismiss();

    // The second service has no feedback yet, so it opens the form.
    row(host, R.id.recyclerView_feedback, 1).performClick();
    submit(host, "Mobile Market", 4, "Easy to sell my phone");
    row(host, R.id.recyclerView_feedback, 1).performClick();
    assertFeedbackDialog(host, "Mobile Market", 4, "Good", "Easy to sell my phone");
  }

  @Test
  public void feedbackFormNeedsARatingAndAComment() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    feedback(host, R.id.agent_feedback);
    // The third agent has no prior feedback, so the tap opens the form rather than the dialog.
    row(host, R.id.recyclerView_agent, 2).performClick();
    host.settle();
    View v = top(host).requireView();
    // The same form fragment serves all three kinds; its heading comes from the string resource
    // for the chosen kind.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agent_feedback), text(v, R.id.simple_text));
    ((TextView) v.findViewById(R.id.appCompatEditText)).setText("Rude");
    // The comment is filled in but the rating is still zero, so the rating check alone fails.
    v.findViewById(R.id.submit_btn).performClick();
    assertEquals("Rating is required!", ShadowToast.getTextOfLatestToast());
    ((RatingBar) v.findViewById(R.id.rating_bar)).setRating(1f);
    // One star shows "Very bad" beside the bar as soon as it is set.
    assertEquals("Very bad", text(v, R.id.rating_text));
    ((TextView) v.findViewById(R.id.appCompatEditText)).setText("   ");
    v.findViewById(R.id.submit_btn).performClick();
    assertEquals("Comment is required!", ShadowToast.getTextOfLatestToast());
    host.settle();
    // After both failed submits the form is still on top; nothing was sent and nothing navigated
    // back.
    assertTrue(top(host) instanceof SubmitFeedbackFragment);
  }

  // ---- my profile ----

  @Test
  public void profileEditIsSentToTheServerAndShown() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    NavigationView nav = host.current().findViewById(R.id.nav_view);
    // The edit icon in the drawer header opens the profile screen.
    nav.getHeaderView(0).findViewById(R.id.drawer_edit).performClick();
    host.settle();
    Fragment f = top(host);
    assertTrue(f instanceof MyProfileFragment);
    View v = f.requireView();
    assertEquals("Ahmed Ali", text(v, R.id.edit_name));
    assertEquals("ahmed@mail.example", text(v, R.id.edit_email));
    // The mobile is shown in a spaced display format, not as typed at login.
    assertEquals("063  1234 567", text(v, R.id.edit_mobile));
    // The spinner label is the stored distance with a "Km" suffix.
    assertEquals("25Km", ((Spinner) v.findViewById(R.id.spinner_distance)).getSelectedItem());
    // Fields stay read-only until the edit button is pressed.
    assertFalse(v.findViewById(R.id.edit_name).isEnabled());

    v.findViewById(R.id.edit_profile).performClick();
    host.settle();
    assertTrue(v.findViewById(R.id.edit_name).isEnabled());
    Toolbar toolbar = host.current().findViewById(R.id.toolbar);
    ((TextView) v.findViewById(R.id.edit_email)).setText("ahmed@");
    // Saving is the toolbar's edit_icon menu action, and a malformed e-mail is rejected with a
    // toast before anything is sent.
    toolbar.getMenu().performIdentifierAction(R.id.edit_icon, 0);
    assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
    ((TextView) v.findViewById(R.id.edit_email)).setText("");
    ((TextView) v.findViewById(R.id.edit_name)).setText("");
    // With name and e-mail empty, the empty-details check gives its own message, distinct from the
    // e-mail check.
    toolbar.getMenu().performIdentifierAction(R.id.edit_icon, 0);
    assertEquals("Details can't be empty", ShadowToast.getTextOfLatestToast());

    ((TextView) v.findViewById(R.id.edit_name)).setText("Ahmed Ali Warsame");
    ((TextView) v.findViewById(R.id.edit_email)).setText("a.warsame@mail.example");
    // pick selects the spinner entry with this text.
    pick(host, v.findViewById(R.id.spinner_distance), "5Km");
    toolbar.getMenu().performIdentifierAction(R.id.edit_icon, 0);
    // toast waits for this toast, which comes after the server answers.
    toast(host, "Profile updated");
    // A successful save turns the fields back to read-only.
    assertFalse(v.findViewById(R.id.edit_name).isEnabled());
    assertEquals("Ahmed Ali Warsame", text(v, R.id.edit_name));

    open(host, R.id.nav_home);
    // The drawer header reflects the new name without a restart.
    assertEquals("Ahmed Ali Warsame", text(nav.getHeaderView(0).findViewById(R.id.username)));
    at(host, 9.5600, 44.0650);                                   // the search distance is now 5 km
    open(host, R.id.nav_myStore);
    // At 5 km the store that was third at 25 km drops out, leaving two.
    rows(host, list(host, R.id.recyclerView_store), R.id.title_store, List.of("Zendara Main Store", "Zendara Jigjiga Yar"));

    AppHost again = AppHost.launch();                             // what the server now holds
    View header = ((NavigationView) again.current().findViewById(R.id.nav_view)).getHeaderView(0);
    // The stored distance is the bare number "5", while the spinner shows "5Km"; the wait covers
    // the fresh launch loading its profile from the server.
    until(again, () -> "5".equals(ProfileDataStore.Companion.getProfileInfo(again.current()).getDistance()));
    assertEquals("Ahmed Ali Warsame", text(header.findViewById(R.id.username)));
    assertEquals("a.warsame@mail.example", ProfileDataStore.Companion.getProfileInfo(again.current()).getEmail());

    View w = open(again, R.id.nav_my_profile).requireView();      // the device turns while a change is saved
    w.findViewById(R.id.edit_profile).performClick();
    again.settle();
    ((TextView) w.findViewById(R.id.edit_name)).setText("Ahmed Warsame");
    // Clearing toasts ensures the next wait cannot match the toast from the earlier save.
    ShadowToast.reset();
    ((Toolbar) again.current().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit_icon, 0);
    // The activity is recreated right after the save is tapped, so the answer must still reach the
    // new activity's toast and the stored profile.
    again.recreate();
    toast(again, "Profile updated");
    assertEquals("Ahmed Warsame", ProfileDataStore.Companion.getProfileInfo(again.current()).getName());
  }

  @Test
  public void avatarFromTheGalleryOrTheCameraIsUploaded() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    View v = open(host, R.id.nav_my_profile).requireView();

    // The profile icon opens a dialog with gallery and camera choices.
    v.findViewById(R.id.edit_profile_icon).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.galleryLinear).performClick();
    // answer replies to the chooser with a picked file of 3 * 1024 * 1024 + 1 = 3,145,729 bytes,
    // one byte over 3 MiB, and it is refused.
    answer(host, Intent.ACTION_CHOOSER, picked("big.png", new byte[3 * 1024 * 1024 + 1]));
    assertEquals("Image size is too big!", text(ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)));
    ShadowDialog.getLatestDialog().dismiss();

    v.findViewById(R.id.edit_profile_icon).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.galleryLinear).performClick();
    // A small 64 by 48 PNG is under the limit and is uploaded.
    answer(host, Intent.ACTION_CHOOSER, picked("me.png", png(0x1565c0)));
    toast(host, "Profile picture updated");
    String avatar = ProfileDataStore.Companion.getProfileInfo(host.current()).getAvatar();
    // The server names the file with the user id and a number, and the name ends in .jpeg even
    // though a PNG was picked.
    assertTrue(avatar, avatar.matches("https://api\\.example/files/avatar-1-\\d+\\.jpeg"));

    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);            // the device's camera app
    // Registering a camera activity lets the capture intent resolve, so the app sends it instead
    // of finding no handler.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera());
    v.findViewById(R.id.edit_profile_icon).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.cameraLinear).performClick();
    host.settle();
    // The first foreign intent is the capture intent; its EXTRA_OUTPUT URI is where the camera is
    // expected to write.
    Intent shot = host.foreignIntents().get(0);
    Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The test writes the photo into that URI itself, as the camera app would.
    try (OutputStream o = host.current().getContentResolver().openOutputStream(out)) { o.write(png(0x2e7d32)); }
    ShadowToast.reset();
    // The result comes back with null data, so the app must read the photo from the output URI it
    // supplied.
    shadowOf(host.current()).receiveResult(shot, android.app.Activity.RESULT_OK, null);
    toast(host, "Profile picture updated");
    String second = ProfileDataStore.Companion.getProfileInfo(host.current()).getAvatar();
    // A second upload gets a new file name, not the first one overwritten.
    assertFalse(second.equals(avatar));
    open(host, R.id.nav_home);                                    // the drawer header loads it
    ImageView pic = ((NavigationView) host.current().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.drawer_profile_pic);
    // The drawer header starts with the default picture and swaps in the uploaded one
    // asynchronously.
    until(host, () -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_profile);
    assertTrue(pic.getDrawable() instanceof BitmapDrawable);
    // A drawable not built from a resource id reports -1, so the picture now comes from loaded
    // image data.
    assertEquals(-1, shadowOf(pic.getDrawable()).getCreatedFromResId());

    AppHost again = AppHost.launch();                             // the server's profile carries the new picture
    until(again, () -> second.equals(ProfileDataStore.Companion.getProfileInfo(again.current()).getAvatar()));
    assertEquals(second, ProfileDataStore.Companion.getProfileInfo(again.current()).getAvatar());

    View w = open(again, R.id.nav_my_profile).requireView();      // the device turns while a picture uploads
    w.findViewById(R.id.edit_profile_icon).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.galleryLinear).performClick();
    // Settling lets the gallery choice send its intent, which is then answered directly with
    // receiveResult.
    again.settle();
    ShadowToast.reset();
    shadowOf(again.current()).receiveResult(again.foreignIntents().get(0), android.app.Activity.RESULT_OK,
        new Intent().setData(picked("turned.png", png(0xc62828))));
    // Recreating before the upload has finished; the toast and the changed avatar must still
    // arrive afterwards.
    again.recreate();
    toast(again, "Profile picture updated");
    assertFalse(second.equals(ProfileDataStore.Companion.getProfileInfo(again.current()).getAvatar()));
  }

  // ---- helpers ----

  /** The device's position, as its location providers report it. */
  static void at(AppHost host, double lat, double lng) {
    // simulateLocation hands this fix to registered GPS listeners and keeps it as the provider's
    // last known location.
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lng);
    l.setTime(System.currentTimeMillis());
    shadowOf(locationManager(host)).simulateLocation(l);
  }

  static LocationManager locationManager(AppHost host) {
    // The shadow of this service is where fixes, provider state and update requests are simulated
    // and inspected.
    return (LocationManager) host.current().getSystemService(Context.LOCATION_SERVICE);
  }

  static int navDestination(AppHost host) {
    // Reads the destination the nav controller of the current activity is showing, as a navigation
    // id.
    return androidx.navigation.Navigation.findNavController(host.current(), R.id.nav_host_fragment).getCurrentDestination().getId();
  }

  /** The home screen's "Customer Feedback" tile, then one of its three choices. */
  static void feedback(AppHost host, int choice) throws Exception {
    RecyclerView tiles = top(host).requireView().findViewById(R.id.grid_recyclerView);
    // The feedback tile is child 9 of the home grid; laidOut makes that child exist.
    laidOut(tiles).getChildAt(9).performClick();
    // choice is the id of the store, agent or service entry in the dialog the tile opens.
    ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    // Settling lets the navigation to the chosen list complete before callers look for it.
    host.settle();
  }

  /** The shared form: stars and comment, then Submit; the server's thanks, back on the list. */
  static void submit(AppHost host, String title, int stars, String comment) throws Exception {
    // The form arrives through navigation, so the wait is needed before its views are read.
    until(host, () -> top(host) instanceof SubmitFeedbackFragment);
    View v = top(host).requireView();
    assertEquals(title, text(v, R.id.title));
    ((RatingBar) v.findViewById(R.id.rating_bar)).setRating(stars);
    ((TextView) v.findViewById(R.id.appCompatEditText)).setText(comment);
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Thank you for your feedback");
    // A successful submit pops the form, leaving the list that opened it.
    assertFalse(top(host) instanceof SubmitFeedbackFragment);
  }

  /** The read-only dialog of feedback given before. */
  static void assertFeedbackDialog(AppHost host, String title, int stars, String label, String comment) throws Exception {
    // Waits until the latest dialog is the feedback dialog and is showing, not merely created.
    until(host, () -> ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar) != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
    assertEquals(stars, ((RatingBar) d.findViewById(R.id.rating_bar)).getRating(), 0.01);
    // An indicator rating bar cannot be changed by the user, which is what makes the dialog
    // read-only.
    assertTrue(((RatingBar) d.findViewById(R.id.rating_bar)).isIndicator());
    assertEquals(label, ((TextView) d.findViewById(R.id.rating_text)).getText().toString());
    assertEquals(comment, ((TextView) d.findViewById(R.id.appCompatEditText)).getText().toString());
  }

  static String text(View v, int id) {
    return text(v.findViewById(id));
  }

  static String text(View v) {
    // Throws ClassCastException if the view is not a TextView, which fails the test.
    return ((TextView) v).getText().toString();
  }

  static byte[] png(int rgb) throws Exception {
    // A 64 by 48 image in one colour, small enough to stay far under the upload limit; different
    // colours give different file contents.
    BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ImageIO encodes the image as PNG into memory, and the bytes are returned.
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  static android.content.pm.ResolveInfo camera() {
    android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    // Only package and activity name are filled in, enough for the package manager to resolve the
    // capture intent.
    info.activityInfo.packageName = "com.example.camera";
    info.activityInfo.name = "com.example.camera.Capture";
    return info;
  }
}
