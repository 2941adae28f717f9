/*
 * Robolectric tests that drive the home grid, the navigation drawer, list rows and dialogs as a
 * user would, after AppHost.logIn has opened a session against StubServer, then check the screens,
 * toasts and balances that come back. seed resets the stub before every test and installs a
 * default uncaught-exception handler that collects into crashes, so a test can assert that nothing
 * thrown on another thread went uncaught; restore puts the earlier handler back. The private
 * helpers at the end tap something and then call host.settle so pending work finishes before the
 * assertions run. tileOnly instead leaves the screen's load in flight. screen() always reads the
 * nav host's primary navigation fragment, so assertions look at whichever screen is on top.
 */
package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity;
import com.zalvania.mymarket.ui.home.MyMarketSplashActivity;
import com.zendara.selfcares.R;
import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.fragment.BuyBundleFragment;
import com.zendara.selfcares.fragment.CheckBalanceFragment;
import com.zendara.selfcares.fragment.DashboardFragment;
import com.zendara.selfcares.fragment.DataTransferFragment;
import com.zendara.selfcares.fragment.MyCampaignFragment;
import com.zendara.selfcares.fragment.PromotionsFragment;
import com.zendara.selfcares.fragment.RoamingFragment;
import com.zendara.selfcares.fragment.VasFragment;
import com.zendara.selfcares.fragment.WhatsNewFragment;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.sendBird.ChatWithAgentFragment;
import com.zendara.selfcares.skillmatch.activity.SkillMatchMainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard, balance, bundles, VAS, the market gate, data transfer, roaming, what's new, promotions, ZAAD. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
  /**
   * Users seeded in the stub server; the tests show AHMED starting at $12.50 and HODAN at $1.50,
   * while YUSUF's expiry dates arrive as dd/MM/yyyy HH:mm.
   */
  private static final String AHMED = "0631234567", HODAN = "0637654321", YUSUF = "0632223333";
  /**
   * Set by AppHost.logIn at the start of each test; every helper below reads it and assumes it is
   * set.
   */
  private AppHost host;
  /** What a phone would end the app for: exceptions that no code catches (e.g. left by a coroutine). */
  private final List<Throwable> crashes = new ArrayList<>();
  /**
   * The handler that was in place before seed, kept so restore can reinstate it and the collecting
   * handler does not outlive this test.
   */
  private Thread.UncaughtExceptionHandler given;

  @Before
  public void seed() throws Exception {
    // Balances, bundles and subscriptions changed by an earlier test live in the stub, so it is
    // reset before each test.
    StubServer.reset();
    given = Thread.getDefaultUncaughtExceptionHandler();
    // Each uncaught throwable is recorded rather than ending the run; tests that care assert that
    // the list is still empty.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
  }

  @After
  public void restore() {
    Thread.setDefaultUncaughtExceptionHandler(given);
  }

  @Test
  public void eachDashboardTileOpensItsScreen() throws Exception {
    host = AppHost.logIn(AHMED);
    // Indexed by grid position. The null entries, 1 and 7, open something other than a fragment
    // and are skipped by the loop; position 7 is checked after it, and position 9 is checked after
    // that.
    Class<?>[] screens = {MyCampaignFragment.class, null, CheckBalanceFragment.class, BuyBundleFragment.class,
        VasFragment.class, DataTransferFragment.class, ChatWithAgentFragment.class, null, RoamingFragment.class};
    for (int i = 0; i < screens.length; i++) {
      if (screens[i] == null) continue;
      tile(i);
      // Compares exact classes, so a screen of a subclass would not match.
      assertEquals(screens[i], screen().getClass());
      // Returns to the dashboard so the next tile(i) finds the grid again.
      back();
    }
    tile(7);
    assertEquals(SkillMatchMainActivity.class, host.current().getClass());
    // Finishing the skill match activity and settling makes MainActivity current again, which
    // tile(9) needs in order to find the grid.
    host.current().finish();
    host.settle();
    tile(9);
    // Tile 9 opens a dialog rather than a screen, so the check is on the latest dialog's feedback
    // view.
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.service_feedback).isShown());
  }

  @Test
  public void checkBalanceShowsWhatTheServerHolds() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(2);
    assertEquals("12.50", text(R.id.balance));
    // The day count is computed against the current clock, so either of two adjacent values is
    // accepted.
    assertTrue(text(R.id.balanceValidity).matches("1(79|80) days"));
    // The number is shown grouped 3-4-3, e.g. 0631234567 as "063 1234 567".
    assertEquals("063 1234 567", text(R.id.mobile));
    // rows returns one text per adapter item, in adapter order.
    assertEquals(List.of("1024.00 Mb", "3072.00 Mb"), rows(R.id.internet_recyclerView, R.id.balance_internet));
    logOutAndIn(YUSUF); // his expiry dates come as dd/MM/yyyy HH:mm
    tile(2);
    // Regular expression for a dd/MM/yyyy HH:mm timestamp.
    String date = "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d";
    assertTrue(text(R.id.balanceValidity).matches(date));
    assertEquals(List.of("500.00 Mb"), rows(R.id.internet_recyclerView, R.id.balance_internet));
    assertTrue(rows(R.id.internet_recyclerView, R.id.validity_balance).get(0).matches(date));
  }

  @Test
  public void buyingABundleTakesItsPriceAndAddsTheData() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(3);
    RecyclerView list = screen().requireView().findViewById(R.id.bundle_recyclerView);
    // The first tab's bundles are listed by price, highest first.
    assertEquals(List.of("$3", "$2", "$1", "$50Cent", "$0.25"), rows(R.id.bundle_recyclerView, R.id.bundle_price));
    assertEquals(Collections.nCopies(5, "24 Hrs"), rows(R.id.bundle_recyclerView, R.id.bundle_validity));
    TabLayout tabs = screen().requireView().findViewById(R.id.data_bundle_tab);
    tabs.getTabAt(1).select();
    // Switching tabs reloads the list, so settling is needed before the item count is read.
    host.settle();
    assertEquals(6, list.getAdapter().getItemCount());
    tabs.getTabAt(0).select();
    host.settle();
    row(list, 0).findViewById(R.id.buy_btn).performClick(); // $3, 3GB daily
    host.settle();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have bought Daily_Bundle_$3"));
    back();
    tile(2);
    // After the $3 purchase: 12.50 - 3 = 9.50, and the first internet row is 1024 + 3072 = 4096
    // MB.
    assertEquals("9.50", text(R.id.balance));
    assertEquals("4096.00 Mb", rows(R.id.internet_recyclerView, R.id.balance_internet).get(0));
  }

  @Test
  public void aTabTappedOrTheScreenLeftWhileTheBundlesLoad() throws Exception {
    host = AppHost.logIn(AHMED);
    tileOnly(3); // its list comes 200 ms later
    ((TabLayout) screen().requireView().findViewById(R.id.data_bundle_tab)).getTabAt(1).select();
    // The screen is left before its list arrives, so the late answer has no view to fill; the test
    // passes only if nothing is thrown.
    back();
    assertTrue(screen() instanceof DashboardFragment);
    assertEquals(List.of(), crashes);
  }

  @Test
  public void theDeviceTurnedWhileAScreenLoads() throws Exception {
    host = AppHost.logIn(AHMED);
    tileOnly(1); // the market check
    // Recreating the activity while the market check is still pending imitates a rotation.
    host.recreate();
    for (int position : new int[] {2, 5, 8}) { // balance, data transfer, roaming: the answer comes to the screen left
      tileOnly(position);
      host.recreate();
      // Back to the dashboard so the next tileOnly finds the grid.
      back();
    }
    assertEquals(List.of(), crashes);
  }

  @Test
  public void aBundleBeyondTheBalanceIsRefused() throws Exception {
    host = AppHost.logIn(HODAN); // $1.50
    tile(3);
    RecyclerView list = screen().requireView().findViewById(R.id.bundle_recyclerView);
    row(list, 1).findViewById(R.id.buy_btn).performClick(); // $2
    host.settle();
    // The refusal message names the bundle, its cost and the current balance; the balance check
    // after it shows nothing was charged.
    assertEquals("Insufficient balance: Daily_Bundle_$2 costs $2.00, your balance is $1.50.", ShadowToast.getTextOfLatestToast());
    back();
    tile(2);
    assertEquals("1.50", text(R.id.balance));
  }

  @Test
  public void vasSubscribeAndUnsubscribeFollowTheCheck() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(4);
    // vas taps the row at that position in the VAS list and returns the dialog it opens.
    AlertDialog offer = vas(1); // CRBT, not subscribed
    assertEquals("CRBT (Ila Maqal)", ((TextView) offer.findViewById(R.id.title)).getText().toString());
    assertEquals("Subscribe", button(offer));
    assertEquals("$0.50 per month", ((TextView) offer.findViewById(R.id.price)).getText().toString());
    offer.findViewById(R.id.sub_btn).performClick();
    host.settle();
    assertTrue(ShadowToast.showedToast("You have subscribed to CRBT (Ila Maqal) for $0.50."));
    back();
    tile(2);
    assertEquals("12.00", text(R.id.balance)); // $12.50 less the price the dialog shows
    back();
    tile(4);
    offer = vas(1);
    assertEquals("Unsubscribe", button(offer));
    offer.findViewById(R.id.sub_btn).performClick();
    host.settle();
    assertTrue(ShadowToast.showedToast("You have unsubscribed from CRBT (Ila Maqal)."));
    // Reopening the dialog shows the button label following the server's current state.
    assertEquals("Subscribe", button(vas(1)));
  }

  @Test
  public void antitheftNeedsMEducation() throws Exception {
    host = AppHost.logIn(HODAN);
    tile(4);
    // Row 5 is Antitheft; without M-Education the app shows a toast and offers M-Education in the
    // dialog instead.
    AlertDialog offer = vas(5);
    assertTrue(ShadowToast.showedToast("To subscribe Antitheft service you must have subscribed to M-Education service."));
    assertEquals("M-Education", ((TextView) offer.findViewById(R.id.title)).getText().toString());
    offer.findViewById(R.id.sub_btn).performClick(); // $0.10 of $1.50
    host.settle();
    // With M-Education now held, the same row offers Antitheft itself.
    offer = vas(5);
    assertEquals("Antitheft", ((TextView) offer.findViewById(R.id.title)).getText().toString());
    assertEquals("Subscribe", button(offer));
    offer.findViewById(R.id.sub_btn).performClick();
    host.settle();
    assertEquals("Unsubscribe", button(vas(5)));
  }

  @Test
  public void theMarketOpensOnlyAfterTheSubscription() throws Exception {
    host = AppHost.logIn(HODAN);
    tile(1);
    // Without a market subscription, tile 1 shows an offer dialog and stays on MainActivity.
    AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(ShadowToast.showedToast("Please Subscribe to M-Market First"));
    assertEquals(MainActivity.class, host.current().getClass());
    assertEquals("Mobile Market", ((TextView) offer.findViewById(R.id.title)).getText().toString());
    offer.findViewById(R.id.sub_btn).performClick();
    host.settle();
    assertTrue(ShadowToast.showedToast("You have subscribed to Mobile Market for $0.50."));
    // Subscribing from the dialog goes straight on to the market's splash.
    assertEquals(MyMarketSplashActivity.class, host.current().getClass());
    waitSeconds(2); // the market's splash
    assertEquals(MyMarketHomeActivity.class, host.current().getClass());
  }

  @Test
  public void aSubscriberGoesStraightToTheMarket() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(1);
    assertEquals(MyMarketSplashActivity.class, host.current().getClass());
    waitSeconds(2);
    assertEquals(MyMarketHomeActivity.class, host.current().getClass());
  }

  @Test
  public void dataTransferMovesDataToTheReceiver() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(5);
    View v = screen().requireView();
    ((Spinner) v.findViewById(R.id.enter_accountType)).setSelection(3); // Monthly Bundle, 3072 MB
    ((TextView) v.findViewById(R.id.enter_number)).setText("063 7654321");
    ((TextView) v.findViewById(R.id.enter_data)).setText("100");
    v.findViewById(R.id.transfer).performClick();
    host.settle();
    // 3072 - 100 = 2972 MB left on the monthly bundle.
    assertEquals("You have transferred 100 MB to 0637654321. You have 2972 MB left.", ShadowToast.getTextOfLatestToast());
    back();
    tile(2);
    assertEquals(List.of("1024.00 Mb", "2972.00 Mb"), rows(R.id.internet_recyclerView, R.id.balance_internet));
    logOutAndIn(HODAN);
    tile(2);
    // The receiver's own 200 MB row stays, and the 100 MB transferred appears as a second row.
    assertEquals(List.of("200.00 Mb", "100.00 Mb"), rows(R.id.internet_recyclerView, R.id.balance_internet));
  }

  @Test
  public void dataTransferChecksItsInputs() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(5);
    View v = screen().requireView();
    Spinner type = v.findViewById(R.id.enter_accountType);
    TextView number = v.findViewById(R.id.enter_number), amount = v.findViewById(R.id.enter_data);
    // Position 0 is the starting selection, which the first transfer below rejects as no account
    // type chosen.
    assertEquals(5, type.getCount());
    transfer("Please Select Account Type");
    type.setSelection(4); // Cap Bundle: its subtypes by price
    host.settle();
    // Choosing the cap bundle reveals the subtype row.
    assertTrue(v.findViewById(R.id.subType).isShown());
    transfer("Please Select Account SubType");
    ((Spinner) v.findViewById(R.id.enter_accountSubType)).setSelection(1);
    number.setText("123");
    assertEquals("063 ", number.getText().toString()); // the prefix stays
    number.setText("063 76543");
    // Too few digits after the prefix.
    transfer("Please Enter Right Number");
    number.setText("063 7654321");
    transfer("Please Enter Amount");
    amount.setText("9");
    // 9 MB is below the 10 MB minimum; 10 is accepted and passed on to the server.
    transfer("minimum transfer amount is 10MB");
    amount.setText("10");
    transfer("You have no data on this account"); // the server's answer for CAP_STUDENT
  }

  @Test
  public void roamingShowsTheServersPage() throws Exception {
    host = AppHost.logIn(AHMED);
    tile(8);
    assertEquals("Adeegga Roaming-ka", text(R.id.title));
    // The page is loaded with loadDataWithBaseURL, so the shadow holds the HTML as given, '#'
    // included.
    assertTrue(shadowOf((android.webkit.WebView) screen().requireView().findViewById(R.id.webView))
        .getLastLoadDataWithBaseURL().data.contains("Dial *200# to activate roaming")); // as HTML: a '#' ends no page
  }

  @Test
  public void whatsNewFromTheDrawer() throws Exception {
    host = AppHost.logIn(AHMED);
    drawer(R.id.nav_whats_new);
    assertEquals(WhatsNewFragment.class, screen().getClass());
    assertEquals("Version 1.3 brings online support and the skill match service.", text(R.id.title));
    assertEquals(List.of("Chat with our agents from the app", "Find and book workers near you (Xoogsade)",
        "Transfer data to friends"), rows(R.id.featureRecycler, R.id.title_name));
  }

  @Test
  public void promotionsPageWithItsIndicator() throws Exception {
    host = AppHost.logIn(AHMED);
    drawer(R.id.nav_promotions);
    assertEquals(PromotionsFragment.class, screen().getClass());
    View v = screen().requireView();
    ViewPager2 pager = v.findViewById(R.id.promotions_viewpager);
    assertEquals(2, pager.getAdapter().getItemCount());
    View indicator = v.findViewById(R.id.indicator);
    indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // Converts 12 dp to pixels; two pages should give an indicator two dots wide, within one
    // pixel.
    float dot = 12 * indicator.getResources().getDisplayMetrics().density; // one dot's spacing
    assertEquals(2 * dot, indicator.getMeasuredWidth(), 1);
  }

  @Test
  public void zaadDialsStar888() throws Exception {
    host = AppHost.logIn(AHMED);
    drawer(R.id.nav_zaad);
    // foreignIntents holds intents aimed outside the app; the dial intent is the first.
    Intent call = host.foreignIntents().get(0);
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel", call.getData().getScheme());
    assertEquals("*888#", call.getData().getSchemeSpecificPart());
  }

  // ---- as a user does it ----

  private void tile(int position) throws Exception {
    // Reads the grid from the current activity, so MainActivity must be on top when this is
    // called.
    RecyclerView grid = ((FragmentActivity) host.current()).findViewById(R.id.grid_recyclerView);
    row(grid, position).performClick();
    host.settle();
  }

  /** Taps a tile and lets only its screen come up: what the screen then waits for has not come yet. */
  private void tileOnly(int position) {
    RecyclerView grid = ((FragmentActivity) host.current()).findViewById(R.id.grid_recyclerView);
    row(grid, position).performClick();
    // Runs only the fragment transaction, so the new screen exists while the main looper's queued
    // work, including its load, is left undone.
    navHost().getChildFragmentManager().executePendingTransactions();
  }

  private void drawer(int item) throws Exception {
    NavigationView nav = host.current().findViewById(R.id.nav_view);
    // Flag 0 runs the menu item's action as a tap would.
    nav.getMenu().performIdentifierAction(item, 0);
    host.settle();
  }

  private void waitSeconds(int seconds) throws Exception {
    // Advances the main looper's clock by that many seconds, running tasks due in that time, such
    // as a splash delay; settle then finishes what they started.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    host.settle();
  }

  /** Logout from the drawer, then the login screen and the OTP as in AppHost.logIn. */
  private void logOutAndIn(String mobile) throws Exception {
    drawer(R.id.nav_logout);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Activity login = host.settle();
    ((TextView) login.findViewById(R.id.edit_number)).setText("063 " + mobile.substring(3));
    login.findViewById(R.id.submit_btn).performClick();
    Activity otp = host.settle();
    ((TextView) otp.findViewById(R.id.otp_view)).setText(AppHost.otp(mobile));
    otp.findViewById(R.id.verify_btn).performClick();
    host.settle();
  }

  private void back() throws Exception {
    // Goes back one screen and settles before the next step.
    host.current().onBackPressed();
    host.settle();
  }

  private AlertDialog vas(int position) throws Exception {
    RecyclerView list = screen().requireView().findViewById(R.id.vas_recyclerView);
    row(list, position).performClick();
    host.settle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void transfer(String toast) throws Exception {
    screen().requireView().findViewById(R.id.transfer).performClick();
    host.settle();
    // Compares the latest toast exactly, so each check sees the toast of its own tap.
    assertEquals(toast, ShadowToast.getTextOfLatestToast());
  }

  private static String button(AlertDialog d) {
    return ((TextView) d.findViewById(R.id.sub_btn)).getText().toString();
  }

  private Fragment navHost() {
    return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
  }

  private Fragment screen() {
    // The primary navigation fragment of the nav host's child manager is the destination now
    // shown.
    return navHost().getChildFragmentManager().getPrimaryNavigationFragment();
  }

  private String text(int id) {
    return ((TextView) screen().requireView().findViewById(id)).getText().toString();
  }

  private static View row(RecyclerView list, int position) {
    // Measuring and laying out at a fixed 1080x4000 makes the list bind its rows; only rows that
    // fit in that area get a view holder, so position must be one of them.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private List<String> rows(int listId, int textId) {
    RecyclerView list = screen().requireView().findViewById(listId);
    List<String> texts = new ArrayList<>();
    // Lays out and reads every item the adapter reports, so the list must fit within row's fixed
    // area.
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
    }
    return texts;
  }
}
