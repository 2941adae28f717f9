package com.zendara.selfcares.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zendara.selfcares.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part as Android does it, under Robolectric: launches the manifest's launcher activity, runs the
 * main looper in step with real time while the app's background work answers, and starts each activity that the app
 * starts (the one on top is the screen showing). Job tests and the start (AppLauncher) go through it.
 */
public final class AppHost {
  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

  /** Starts the app from its launcher intent and lets the screen settle; the user allows what the app asks for. */
  public static AppHost launch() throws Exception {
    StubServer.ensureRunning();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    AppHost host = new AppHost();
    host.start(launcher);
    host.settle();
    return host;
  }

  /**
   * Launches the app and logs in through its own screens, as a user does: the number on the login screen, then the OTP
   * that the stub server made for it on the OTP screen. Returns on the screen that follows (the home screen).
   */
  public static AppHost logIn(String mobile) throws Exception {
    AppHost host = launch();
    Activity login = host.current();
    ((TextView) login.findViewById(R.id.edit_number)).setText("063 " + mobile.substring(3));
    login.findViewById(R.id.submit_btn).performClick();
    Activity otp = host.settle();
    ((TextView) otp.findViewById(R.id.otp_view)).setText(otp(mobile));
    otp.findViewById(R.id.verify_btn).performClick();
    host.settle();
    return host;
  }

  /** The last OTP the stub server made for a number (the tester's read-back). */
  public static String otp(String mobile) throws Exception {
    Matcher m = Pattern.compile("\"otp\"\\s*:\\s*\"?(\\d+)").matcher(StubServer.call("GET", "/stub/otp?mobile=" + mobile, null));
    if (!m.find()) throw new IllegalStateException("no OTP for " + mobile);
    return m.group(1);
  }

  public void start(Intent intent) throws ClassNotFoundException {
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    stack.add(Robolectric.buildActivity(cls, intent).setup());
  }

  /** The activity on top that hasn't finished. */
  public Activity current() {
    for (int i = stack.size() - 1; i >= 0; i--) {
      Activity a = stack.get(i).get();
      if (!a.isFinishing() && !a.isDestroyed()) return a;
    }
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /**
   * Runs the main looper (its clock moving with real time) until nothing has happened for a quiet second (no task on
   * the looper, no server call in flight), or
   * until maxMillis; each activity the app starts meanwhile is started, intents for other apps are kept.
   */
  public Activity settle(long maxMillis) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    long end = System.currentTimeMillis() + maxMillis;
    long quietSince = System.currentTimeMillis();
    List<Intent> foreign = new ArrayList<>();
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
      boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || callInFlight();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Intent next;
      while ((next = shadowOf(app).getNextStartedActivity()) != null) {
        if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
          start(next);
          busy = true;
        } else {
          foreign.add(next);
        }
      }
      if (busy) quietSince = System.currentTimeMillis();
      Thread.sleep(50);
    }
    lastForeign = foreign;
    return current();
  }

  /** A server call in flight keeps no looper busy: a thread inside an OkHttp call counts as work going on. */
  private static boolean callInFlight() {
    for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
      if (t.getKey().getState() != Thread.State.RUNNABLE) continue;
      for (StackTraceElement f : t.getValue()) {
        if (f.getClassName().startsWith("okhttp3.internal.connection.RealCall")) return true;
      }
    }
    return false;
  }

  public Activity settle() throws Exception {
    return settle(15000);
  }

  /**
   * Settles again until done holds, or 30 s: a server call in flight keeps no looper busy, so one quiet second may
   * come before its answer.
   */
  public Activity settleUntil(java.util.function.BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    Activity a = settle();
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) a = settle(3000);
    return a;
  }

  /**
   * Android's part when an activity started for a result has finished: the activity under it (left resumed by the
   * host) is paused, gets onActivityResult with the finished one's result code and data, and is resumed.
   */
  public Activity returnResult(Activity finished) throws Exception {
    ActivityController<? extends Activity> caller = null;
    for (ActivityController<? extends Activity> c : stack) {
      if (c.get() == finished) break;
      if (!c.get().isFinishing()) caller = c;
    }
    caller.pause();
    shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    caller.resume();
    return settle();
  }

  /** Android's part when an activity started with no result asked for has finished: the one under it is resumed again. */
  public Activity backFrom(Activity finished) throws Exception {
    ActivityController<? extends Activity> under = null;
    for (ActivityController<? extends Activity> c : stack) {
      if (c.get() == finished) break;
      if (!c.get().isFinishing()) under = c;
    }
    under.pause().resume();
    return settle();
  }

  /** A configuration change (the device turned): the activity on top is recreated from its saved state. */
  public Activity recreate() throws Exception {
    Activity top = current();
    for (ActivityController<? extends Activity> c : stack) if (c.get() == top) c.recreate();
    return settle();
  }

  private List<Intent> lastForeign = new ArrayList<>();

  /** Intents to other apps (browser, dialer, store) seen by the last settle. */
  public List<Intent> foreignIntents() {
    return lastForeign;
  }

  /** "Activity > fragment > child fragment" of what is showing. */
  public String describe() {
    Activity a = current();
    StringBuilder s = new StringBuilder(a == null ? "(none)" : a.getClass().getName());
    if (a instanceof FragmentActivity) {
      List<Fragment> fragments = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
      while (!fragments.isEmpty()) {
        Fragment f = fragments.get(fragments.size() - 1);
        s.append(" > ").append(f.getClass().getName());
        fragments = f.getChildFragmentManager().getFragments();
      }
    }
    return s.toString();
  }
}
