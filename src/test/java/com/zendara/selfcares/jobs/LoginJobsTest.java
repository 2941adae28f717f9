/*
 * Robolectric tests of the app's entry flows against StubServer: launch with the remote-config
 * update check, sign-up, the OTP login, the profile on home, the chat user connected for the push
 * token, logout and the forced logout on 401. launch starts the app through AppHost and settles
 * until the splash is left or an update dialog shows; requestOtp and logIn chain login screen, OTP
 * screen and MainActivity, each waiting with settleUntil on a condition. Each test resets the stub
 * first; tests that change the stub's config, a system property or the push-token shadow's flag do
 * so before launching, and restore the last two in finally.
 */
package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendara.selfcares.R;
import com.zendara.selfcares.activity.LoginActivity;
import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.activity.OtpActivity;
import com.zendara.selfcares.activity.SignUpActivity;
import com.zendara.selfcares.activity.SplashActivity;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.ShadowFirebaseInstanceId;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.util.LoginDataStore;
import com.zendara.selfcares.util.ProfileDataStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, sign up, log in with the OTP, the profile on home, logout, the forced logout on 401. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
  /**
   * Seeded user; entered on screen as "063 1234567".
   */
  private static final String AHMED = "0631234567";

  @Before
  public void seed() throws Exception {
    StubServer.reset();
  }

  // ---- launch ----

  @Test
  public void launchRoutesToLoginThenHomeOnceLoggedIn() throws Exception {
    AppHost host = launch(); // the seeded config holds this build's version: no update dialog
    assertEquals(LoginActivity.class, host.current().getClass());
    // No update dialog was shown on the way to login.
    assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    logIn(host, AHMED);
    // A second launch finds the stored login and opens home directly.
    AppHost again = launch();
    assertEquals(MainActivity.class, again.current().getClass());
  }

  @Test
  public void aNewerVersionAsksToUpdateAndAnUnreachableConfigGoesOn() throws Exception {
    // Remote config with a version code the test treats as newer than this build, and the store
    // address the Update button opens.
    StubServer.call("POST", "/remote-config", "{\"current_version_code\":\"42\",\"store_url\":\"https://store.example/selfcares\"}");
    AppHost host = launch();
    // Without a forced update, the negative button reads Continue and leads on to login.
    AlertDialog dialog = updateDialog(host, "Continue");
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals(LoginActivity.class, host.settle().getClass());

    host = launch();
    // Update sends a view intent for store_url outside the app and finishes the splash.
    updateDialog(host, "Continue").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.settle();
    assertEquals(SplashActivity.class, host.current().getClass());
    assertTrue(host.current().isFinishing());
    Intent store = host.foreignIntents().get(0);
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://store.example/selfcares", store.getDataString());

    // With a forced update the negative button reads Exit and only finishes the splash.
    StubServer.call("POST", "/remote-config", "{\"force_update_required\":\"true\"}");
    host = launch();
    updateDialog(host, "Exit").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    host.settle();
    assertEquals(SplashActivity.class, host.current().getClass());
    assertTrue(host.current().isFinishing());

    StubServer.call("POST", "/remote-config", "{\"current_version_code\":\"\"}"); // unset: no update to offer
    assertEquals(LoginActivity.class, launch().current().getClass());

    // Points remote config at an unreachable host; the property is cleared in finally so later
    // launches are unaffected.
    System.setProperty("remote.config.url", "http://offline.example/remote-config");
    try {
      host = launch();
    } finally {
      System.clearProperty("remote.config.url");
    }
    // A failed config fetch still leads to login.
    assertEquals(LoginActivity.class, host.current().getClass());
  }

  /**
   * Asserts the splash is current and the latest dialog is the update prompt, with decline as the
   * negative button's label, then returns it for the test to press.
   */
  private static AlertDialog updateDialog(AppHost host, String decline) {
    assertEquals(SplashActivity.class, host.current().getClass());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Please update Your App", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals(decline, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    return dialog;
  }

  // ---- sign up ----

  @Test
  public void signUpReturnsToLoginWithTheNumberFilledIn() throws Exception {
    AppHost host = launch();
    // The sign-up link on the login screen.
    host.current().findViewById(R.id.signUp_text).performClick();
    Activity signUp = host.settle();
    assertEquals(SignUpActivity.class, signUp.getClass());
    text(signUp, R.id.edit_name, "Faisal Nur");
    text(signUp, R.id.edit_number, "063 7778888");
    signUp.findViewById(R.id.signup_btn).performClick();
    // Sign-up waits on the server, so the test settles until login is back.
    Activity login = host.settleUntil(() -> host.current() instanceof LoginActivity);
    assertEquals(LoginActivity.class, login.getClass());
    assertEquals("Registration successful. Please log in.", ShadowToast.getTextOfLatestToast());
    // The registered number is carried back into the login field.
    assertEquals("063 7778888", ((TextView) login.findViewById(R.id.edit_number)).getText().toString());
    login.findViewById(R.id.submit_btn).performClick(); // the server now knows the number: an OTP is sent
    assertEquals(OtpActivity.class, host.settleUntil(() -> host.current() instanceof OtpActivity).getClass());
  }

  @Test
  public void signUpChecksTheNumberAndTheName() throws Exception {
    AppHost host = launch();
    host.current().findViewById(R.id.signUp_text).performClick();
    Activity signUp = host.settle();
    text(signUp, R.id.edit_number, "7778888"); // the fixed prefix can't be removed
    assertEquals("063 ", ((TextView) signUp.findViewById(R.id.edit_number)).getText().toString());
    // Nine digits after the prefix are refused before any request.
    text(signUp, R.id.edit_number, "063 777888");
    text(signUp, R.id.edit_name, "Faisal Nur");
    signUp.findViewById(R.id.signup_btn).performClick();
    assertEquals("Please Enter 10 Digit Mobile Number", ShadowToast.getTextOfLatestToast());
    text(signUp, R.id.edit_number, "063 7778888");
    // A name of only spaces is refused like an empty one.
    text(signUp, R.id.edit_name, "  ");
    signUp.findViewById(R.id.signup_btn).performClick();
    assertEquals("Please Enter Your Name", ShadowToast.getTextOfLatestToast());
    // AHMED's number is already registered, so the server refuses and the app stays on sign-up.
    text(signUp, R.id.edit_number, "063 1234567");
    text(signUp, R.id.edit_name, "Ahmed Ali");
    signUp.findViewById(R.id.signup_btn).performClick();
    String refused = "This number is already registered. Please log in.";
    host.settleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(refused, ShadowToast.getTextOfLatestToast());
    assertEquals(SignUpActivity.class, host.current().getClass());
  }

  // ---- log in with the OTP ----

  @Test
  public void logInWithTheOtpTheServerMade() throws Exception {
    AppHost host = launch();
    Activity otp = requestOtp(host, AHMED);
    // The text as the screen builds it, with two spaces on each side of the prefix.
    assertEquals("Please type verification code send to  063  1234 567",
        ((TextView) otp.findViewById(R.id.verification_text)).getText().toString());
    text(otp, R.id.otp_view, AppHost.otp(AHMED));
    otp.findViewById(R.id.verify_btn).performClick();
    Activity main = host.settleUntil(() -> host.current() instanceof MainActivity);
    assertEquals(MainActivity.class, main.getClass());
    // A successful verification stores the login info.
    assertNotNull(LoginDataStore.Companion.getLoginInfo(main));
  }

  @Test
  public void theOtpRequestAndTheOtpAreChecked() throws Exception {
    AppHost host = launch();
    Activity login = host.current();
    // Too short: refused locally.
    text(login, R.id.edit_number, "063 12345");
    login.findViewById(R.id.submit_btn).performClick();
    assertEquals("Please Enter 10 Digit Mobile Number", ShadowToast.getTextOfLatestToast());
    // A well-formed number the server does not know.
    text(login, R.id.edit_number, "063 9999999");
    login.findViewById(R.id.submit_btn).performClick();
    String unknown = "This number is not registered. Please sign up first.";
    host.settleUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(unknown, ShadowToast.getTextOfLatestToast());
    assertEquals(LoginActivity.class, host.current().getClass());

    Activity otp = requestOtp(host, AHMED);
    String first = AppHost.otp(AHMED);
    text(otp, R.id.otp_view, "12345");
    // Fewer than six digits keep verify disabled.
    assertFalse(otp.findViewById(R.id.verify_btn).isEnabled());
    // One more than the real code, wrapped and zero-padded to six digits, so it is always wrong,
    // e.g. 999999 becomes 000000.
    text(otp, R.id.otp_view, String.format("%06d", (Integer.parseInt(first) + 1) % 1000000));
    otp.findViewById(R.id.verify_btn).performClick();
    host.settleUntil(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());
    assertEquals(OtpActivity.class, host.current().getClass());
    // A failed verification stores no login.
    assertNull(LoginDataStore.Companion.getLoginInfo(otp));

    // Cleared so the wait below cannot be satisfied by an earlier toast.
    ShadowToast.reset();
    otp.findViewById(R.id.resend_text).performClick();
    String sent = "A verification code has been sent to " + AHMED;
    host.settleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(sent, ShadowToast.getTextOfLatestToast());
    text(otp, R.id.otp_view, AppHost.otp(AHMED)); // the OTP made on resend logs in
    otp.findViewById(R.id.verify_btn).performClick();
    assertEquals(MainActivity.class, host.settleUntil(() -> host.current() instanceof MainActivity).getClass());
  }

  // ---- home ----

  @Test
  public void homeShowsTheProfileAndConnectsTheChatUserForThePushToken() throws Exception {
    AppHost host = launch();
    Activity main = logIn(host, AHMED);
    NavigationView nav = main.findViewById(R.id.nav_view);
    // The name from the loaded profile appears in the drawer header.
    assertEquals("Ahmed Ali", ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
    // The profile stores the mobile with +252 in place of its leading 0.
    assertEquals("+252631234567", ProfileDataStore.Companion.getProfileInfo(main).getMobile());
    // LoginSuccess: the chat user is connected to register the push token, then disconnected
    String chatUser = "Customer_mobile_+252631234567_id_1";
    // The chat user ends disconnected once the token step is done.
    host.settleUntil(() -> "OFFLINE".equals(chatStatus(chatUser)));
    assertEquals("OFFLINE", chatStatus(chatUser));
  }

  @Test
  public void withoutAPushTokenHomeStillOpensAndTheChatUserIsDisconnected() throws Exception {
    ShadowFirebaseInstanceId.available = false; // no Play services or no network: the push token task fails
    try {
      AppHost host = launch();
      logIn(host, AHMED);
      String chatUser = "Customer_mobile_+252631234567_id_1";
      host.settleUntil(() -> "OFFLINE".equals(chatStatus(chatUser)));
      assertEquals("OFFLINE", chatStatus(chatUser));
      assertEquals(MainActivity.class, host.current().getClass());

      // Marks the chat user online so that the disconnect made during the next launch can be seen.
      StubServer.call("POST", "/sendbird/users/" + chatUser + "/connect", "{}"); // online, so the launch's disconnect shows
      AppHost again = launch();                                                   // the splash registers the token too
      again.settleUntil(() -> "OFFLINE".equals(chatStatus(chatUser)));
      assertEquals("OFFLINE", chatStatus(chatUser));
      assertEquals(MainActivity.class, again.current().getClass());
    } finally {
      // Restored in finally so later tests get a push token again.
      ShadowFirebaseInstanceId.available = true;
    }
  }

  /**
   * Lists the stub's chat users and returns the connection_status of the one with that id, or null
   * if none matches; failures are rethrown unchecked so callers declare no checked exception.
   */
  private static String chatStatus(String userId) {
    try {
      for (JsonElement u : JsonParser.parseString(StubServer.call("GET", "/sendbird/users?limit=1000", null))
          .getAsJsonObject().getAsJsonArray("users")) {
        JsonObject o = u.getAsJsonObject();
        if (o.get("user_id").getAsString().equals(userId)) return o.get("connection_status").getAsString();
      }
      return null;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- logout, forced logout ----

  @Test
  public void logoutAsksThenEndsTheSessionAndReturnsToLogin() throws Exception {
    AppHost host = launch();
    Activity main = logIn(host, AHMED);
    String token = LoginDataStore.Companion.getLoginInfo(main).getAccessToken();
    NavigationView nav = main.findViewById(R.id.nav_view);
    nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The negative button cancels and leaves home open.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals(MainActivity.class, host.settle().getClass());
    nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Activity login = host.settleUntil(() -> host.current() instanceof LoginActivity);
    assertEquals(LoginActivity.class, login.getClass());
    assertEquals("Successfully Logged Out!", ShadowToast.getTextOfLatestToast());
    // Login and profile info are both cleared from storage.
    assertNull(LoginDataStore.Companion.getLoginInfo(login));
    assertNull(ProfileDataStore.Companion.getProfileInfo(login));
    // A direct request with the old token; a 401 shows the server ended the session as well.
    try (Response me = new OkHttpClient().newCall(
        new Request.Builder().url("https://api.example/api/v1/me?access_token=" + token).build()).execute()) {
      assertEquals(401, me.code()); // the server ended the session
    }

    main = logIn(host, AHMED);
    // Logout must still work when no profile is stored.
    ProfileDataStore.Companion.clearProfileInfo(main); // as when the profile request failed: nothing stored
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
    // Cleared so the toast checked below comes from this logout.
    ShadowToast.reset();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(LoginActivity.class, host.settleUntil(() -> host.current() instanceof LoginActivity).getClass());
    assertEquals("Successfully Logged Out!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aCallAnswered401RelaunchesTheAppToLogin() throws Exception {
    AppHost host = launch();
    logIn(host, AHMED);
    StubServer.reset(); // the server forgets every session: the stored token is refused
    AppHost again = launch(); // home loads the profile: 401
    Activity login = again.settleUntil(() -> again.current() instanceof LoginActivity);
    assertEquals(LoginActivity.class, login.getClass());
    // The 401 clears both stores and brings the user back to login with this message.
    assertEquals("Session Expired! You need to login again!", ShadowToast.getTextOfLatestToast());
    assertNull(LoginDataStore.Companion.getLoginInfo(login));
    assertNull(ProfileDataStore.Companion.getProfileInfo(login));
  }

  // ---- the user's steps ----

  /** Opens the app and waits for the remote-config check to end (the next screen, or the update dialog). */
  private static AppHost launch() throws Exception {
    AppHost host = AppHost.launch();
    // Waits until the splash is gone or an AlertDialog is showing, the two ways the config check
    // ends.
    host.settleUntil(() -> !(host.current() instanceof SplashActivity) || ShadowDialog.getLatestDialog() instanceof AlertDialog);
    return host;
  }

  private static void text(Activity a, int id, String s) {
    ((TextView) a.findViewById(id)).setText(s);
  }

  /** On the login screen: the number, Get OTP, then the OTP screen. */
  private static Activity requestOtp(AppHost host, String mobile) throws Exception {
    Activity login = host.current();
    // The field keeps its "063 " prefix, so only the digits after 063 are appended.
    text(login, R.id.edit_number, "063 " + mobile.substring(3));
    login.findViewById(R.id.submit_btn).performClick();
    Activity otp = host.settleUntil(() -> host.current() instanceof OtpActivity);
    assertEquals(OtpActivity.class, otp.getClass());
    return otp;
  }

  /** From the login screen to home with the OTP the server made; returns when the profile is loaded. */
  private static Activity logIn(AppHost host, String mobile) throws Exception {
    Activity otp = requestOtp(host, mobile);
    text(otp, R.id.otp_view, AppHost.otp(mobile));
    otp.findViewById(R.id.verify_btn).performClick();
    // Waiting for the stored profile as well as MainActivity lets callers read the profile as soon
    // as this returns.
    Activity main = host.settleUntil(() -> host.current() instanceof MainActivity
        && ProfileDataStore.Companion.getProfileInfo(host.current()) != null);
    assertEquals(MainActivity.class, main.getClass());
    return main;
  }
}
