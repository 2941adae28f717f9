/*
 * Drives the skill-match screens end to end under Robolectric, acting as a user would with clicks,
 * typing, spinner choices and picker dialogs, while StubServer answers the network calls. Each
 * test starts from a reset stub server. A test may seed extra bookings or feedback directly on the
 * server, or make one endpoint fail once, before it logs in and opens the eighth tile of the home
 * grid. The test moves between screens through the drawer menu or straight through the
 * NavController, and each move is followed by host.settle or settleUntil so that pending answers
 * are delivered before lists, toasts and dialogs are read. Uncaught exceptions are collected
 * rather than ending the run, so tests that leave a screen mid-request can assert that none
 * occurred.
 */
package com.zendara.selfcares.jobs;

import static com.zendara.selfcares.jobs.SupportChatJobsTest.row;
import static com.zendara.selfcares.jobs.SupportChatJobsTest.shown;
import static com.zendara.selfcares.jobs.SupportChatJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.zendara.selfcares.App;
import com.zendara.selfcares.R;
import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.skillmatch.activity.SkillMatchMainActivity;
import com.zendara.selfcares.skillmatch.fragment.FindWorkerServiceFragment;
import com.zendara.selfcares.skillmatch.fragment.MyBookingsFragment;
import com.zendara.selfcares.skillmatch.fragment.MyFeedbackFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Skill match — find a worker and book, my bookings, my feedback, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SkillMatchJobsTest {
  /**
   * Set only by openSkillMatch, so every helper that reads it needs that call first within the
   * same test.
   */
  private AppHost host;
  /**
   * Filled by the default handler installed in seed; a test checks it after leaving a screen whose
   * requests were still in flight.
   */
  private final List<Throwable> crashes = new ArrayList<>();
  /**
   * The handler in place before seed, put back by restore so that later test classes see the usual
   * behaviour.
   */
  private Thread.UncaughtExceptionHandler uncaught;

  @Before
  public void seed() throws Exception {
    // Clears bookings and feedback seeded by an earlier test and any one-shot fault, so the fixed
    // counts asserted below (10, 2, 1) hold in every test.
    StubServer.reset();
    uncaught = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));   // on a phone, each of these ends the app
  }

  @After
  public void restore() {
    Thread.setDefaultUncaughtExceptionHandler(uncaught);
  }

  @Test
  public void findAPlumberAndBookHim() throws Exception {
    Fragment find = openSkillMatch();
    assertTrue(find instanceof FindWorkerServiceFragment);
    assertEquals("https", App.Companion.retrofitInitSkillMatch().baseUrl().scheme());   // its password goes over TLS
    RecyclerView workers = find.requireView().findViewById(R.id.rvServices);
    assertEquals(10, workers.getAdapter().getItemCount());   // first page of all workers
    failNext("workers/list");   // the second page fails once; scrolling again asks for it again
    scrollToEnd(find);
    host.settle();
    scrollToEnd(find);
    // Ten rows from the first page plus the two remaining ones gives 12; the retry must bring them
    // in once each, not twice.
    host.settleUntil(() -> workers.getAdapter().getItemCount() == 12);
    assertEquals(12, workers.getAdapter().getItemCount());
    // Neither spinner has a choice yet, so Search shows a toast instead of sending a request.
    find.requireView().findViewById(R.id.bSearch).performClick();
    assertEquals("Please select an occupation or an area", ShadowToast.getTextOfLatestToast());

    select(find, R.id.spServices, "Plumber");
    select(find, R.id.spLocation, "Hargeisa");
    find.requireView().findViewById(R.id.bSearch).performClick();
    host.settleUntil(() -> workers.getAdapter().getItemCount() == 2);
    View first = row(workers, 0);
    assertEquals("Khadar Omar Farah", text(first, R.id.tvServiceName));
    assertEquals("Hargeisa", text(first, R.id.tvArea));
    // The header is shown only while search results are listed; Reset hides it again below.
    assertEquals(View.VISIBLE, find.requireView().findViewById(R.id.tvHeader).getVisibility());

    first.findViewById(R.id.bBook).performClick();
    Dialog book = ShadowDialog.getLatestDialog();
    // The dialog checks the address first and the comment second; each click with a field missing
    // shows that field's toast and sends nothing.
    book.findViewById(R.id.bBook).performClick();
    assertEquals("Please enter your address", ShadowToast.getTextOfLatestToast());
    ((TextView) book.findViewById(R.id.etAddress)).setText("26 June Road, house 4");
    book.findViewById(R.id.bBook).performClick();
    assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
    ((TextView) book.findViewById(R.id.etMessage)).setText("The kitchen tap leaks");
    // The date and time the dialog starts with are read before sending, because the done message
    // must repeat them exactly.
    String date = text(book.getWindow().getDecorView(), R.id.tvDate);
    String time = text(book.getWindow().getDecorView(), R.id.tvTime);
    book.findViewById(R.id.bBook).performClick();
    // The SMS toast comes after the booking answer; the done message is then read from whichever
    // shown dialog carries tvDoneMessage.
    host.settleUntil(() -> "The worker has been sent an SMS".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Your service is booked for " + date + " at " + time,
        shownText(R.id.tvDoneMessage));

    select(find, R.id.spServices, "Select occupation");   // both back to nothing chosen
    select(find, R.id.spLocation, "Select area");
    // Cleared so that the next assert sees a toast from this click and not the identical one left
    // from the earlier empty search.
    ShadowToast.reset();
    find.requireView().findViewById(R.id.bSearch).performClick();
    assertEquals("Please select an occupation or an area", ShadowToast.getTextOfLatestToast());
    // Reset with no filter reloads the unfiltered first page of ten workers.
    find.requireView().findViewById(R.id.bReset).performClick();
    host.settleUntil(() -> workers.getAdapter().getItemCount() == 10);
    assertEquals(View.GONE, find.requireView().findViewById(R.id.tvHeader).getVisibility());

    select(find, R.id.spServices, "Plumber");
    find.requireView().findViewById(R.id.bSearch).performClick();   // and the user leaves before the workers come
    View booking = row(leaveTo(R.id.nav_my_bookings, MyBookingsFragment.class, R.id.rvMyBooking), 0);   // newest first
    // The search answer arrives after the screen was left; it must be handled without any uncaught
    // exception.
    assertTrue(crashes.toString(), crashes.isEmpty());
    // The bookings row gives the worker's name in the form the bookings list returns, which is
    // shorter than the one on the search row.
    assertEquals("Khadar Farah", text(booking, R.id.tvServiceName));
    assertEquals("PENDING", text(booking, R.id.tvStatus));
    assertEquals("The kitchen tap leaks", text(booking, R.id.tvComment));
  }

  @Test
  public void bookingTimeIsCheckedAndSentIn24Hours() throws Exception {
    Fragment find = openSkillMatch();
    RecyclerView workers = find.requireView().findViewById(R.id.rvServices);
    row(workers, 0).findViewById(R.id.bBook).performClick();
    Dialog book = ShadowDialog.getLatestDialog();
    ((TextView) book.findViewById(R.id.etAddress)).setText("Jigjiga Yar");
    ((TextView) book.findViewById(R.id.etMessage)).setText("Wiring");
    Calendar now = Calendar.getInstance();
    // When the hour is 0 there is no earlier hour today, so the refusal check is skipped; at 9:30,
    // for example, the picker is set to 8:30 today.
    if (now.get(Calendar.HOUR_OF_DAY) > 0) {          // an hour ago, today: refused
      pickTime(book, now.get(Calendar.HOUR_OF_DAY) - 1, now.get(Calendar.MINUTE));
      book.findViewById(R.id.bBook).performClick();
      assertEquals("Please choose a date and time that has not passed", ShadowToast.getTextOfLatestToast());
    }
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    book.findViewById(R.id.tvDate).performClick();
    DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Setting the picker and then pressing its positive button is how a user's choice reaches the
    // dialog's date listener.
    datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
    datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    // Runs the callbacks posted by the picker, so tvDate is updated before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    pickTime(book, 14, 5);
    // The day is expected to be shown as dd/MM/yyyy, so the same pattern on tomorrow's date gives
    // the text to compare.
    String day = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
    assertEquals(day, text(book.getWindow().getDecorView(), R.id.tvDate));
    // Hour 14 becomes 02 with PM, and minute 5 is padded to 05.
    assertEquals("02:05 PM", text(book.getWindow().getDecorView(), R.id.tvTime));
    book.findViewById(R.id.bBook).performClick();
    host.settleUntil(() -> "The worker has been sent an SMS".equals(ShadowToast.getTextOfLatestToast()));
    // stored as yyyy-MM-dd 14:05:00, shown back in 12 hours
    assertEquals(day + " at 02:05 PM", text(row(bookings(), 0), R.id.tvDateTime));
  }

  @Test
  public void myBookingsChangeStatusThenGiveFeedback() throws Exception {
    openSkillMatch();
    RecyclerView list = bookings();
    assertEquals(2, list.getAdapter().getItemCount());
    View pending = row(list, 0);
    assertEquals("Leaking pipe in the bathroom", text(pending, R.id.tvComment));
    assertEquals(View.GONE, row(list, 1).findViewById(R.id.bChangeStatus).getVisibility());   // rated already

    pending.findViewById(R.id.bChangeStatus).performClick();
    Dialog status = ShadowDialog.getLatestDialog();
    // The status spinner still shows PENDING, which the dialog refuses.
    status.findViewById(R.id.bSubmit).performClick();
    assertEquals("Please choose a status other than PENDING", ShadowToast.getTextOfLatestToast());
    ((Spinner) status.findViewById(R.id.spStatus)).setSelection(1);
    status.findViewById(R.id.bSubmit).performClick();
    // Once row 0 is COMPLETED, its action button becomes the way to add feedback.
    host.settleUntil(() -> "COMPLETED".equals(text(row(list, 0), R.id.tvStatus)));
    assertEquals("The booking status has been changed", shownText(R.id.tvDoneMessage));
    TextView action = row(list, 0).findViewById(R.id.bChangeStatus);
    assertEquals("Add feedback", action.getText().toString());

    action.performClick();
    Dialog feedback = ShadowDialog.getLatestDialog();
    // The feedback dialog checks the rating first and then the comment.
    feedback.findViewById(R.id.bSubmitFeedback).performClick();
    assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
    ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(4);
    // A rating of 4 is shown as the word Good, after a colon.
    assertEquals(": Good", text(feedback.getWindow().getDecorView(), R.id.tvRatingWord));
    feedback.findViewById(R.id.bSubmitFeedback).performClick();
    assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
    ((TextView) feedback.findViewById(R.id.etComment)).setText("Fixed it quickly");
    feedback.findViewById(R.id.bSubmitFeedback).performClick();
    // The count stays 2, because the list is reloaded rather than appended to; the rated booking
    // then loses its action button, like the second seeded one.
    host.settleUntil(() -> list.getAdapter().getItemCount() == 2
        && row(list, 0).findViewById(R.id.bChangeStatus).getVisibility() == View.GONE);
    assertEquals("Thank you, your feedback has been submitted",
        shownText(R.id.tvDoneMessage));

    RecyclerView given = feedback();
    // The seeded feedback and the new one; the new one is listed first, with the rating of 4 that
    // was given.
    assertEquals(2, given.getAdapter().getItemCount());
    assertEquals("Fixed it quickly", text(row(given, 0), R.id.tvComment));
    assertEquals(4f, ((RatingBar) row(given, 0).findViewById(R.id.rating_bar)).getRating(), 0f);
  }

  @Test
  public void myBookingsFilterAndPage() throws Exception {
    for (int i = 1; i <= 11; i++) book(i);   // 13 bookings in all: two pages
    openSkillMatch();
    RecyclerView list = bookings();
    // The fragment currently shown in the navigation host, whose spinners and buttons the filter
    // steps use.
    Fragment f = shown(host.current());
    assertEquals(10, list.getAdapter().getItemCount());

    select(f, R.id.spServices, "Plumber");
    f.requireView().findViewById(R.id.bSearch).performClick();
    host.settle();
    assertEquals("Search results", text(f.requireView(), R.id.tvHeader));
    assertEquals(3, list.getAdapter().getItemCount());   // workers 10, 4 and 3 on the first page
    failNext("service/booking/list");   // the second page fails once; scrolling again asks for it again
    scrollToEnd(f);
    host.settle();
    scrollToEnd(f);
    // Three plumber rows from the first page plus one from the second makes 4.
    host.settleUntil(() -> list.getAdapter().getItemCount() == 4);
    assertEquals(4, list.getAdapter().getItemCount());   // and worker 3's seeded booking, each once
    // Every row left after filtering must be a plumber booking.
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertEquals("Plumber", text(row(list, i), R.id.tvServiceType));
    f.requireView().findViewById(R.id.bReset).performClick();   // one filter chosen
    host.settle();
    // The header switches back from the search-results title once the filter is reset.
    assertEquals("Your bookings", text(f.requireView(), R.id.tvHeader));
    assertEquals(10, list.getAdapter().getItemCount());

    bothFiltersThenNone(f, list, "Plumber", "Burao", 1, 10);   // plumber in Burao: worker 4

    select(f, R.id.spServices, "Plumber");
    f.requireView().findViewById(R.id.bReset).performClick();   // and the user leaves before the bookings come
    // Exactly one feedback is seeded on the server; the bookings reload started by Reset is
    // answered after this screen has taken over.
    assertEquals(1, leaveTo(R.id.nav_my_feedback, MyFeedbackFragment.class, R.id.rvMyFeedback).getAdapter().getItemCount());
    assertTrue(crashes.toString(), crashes.isEmpty());
  }

  @Test
  public void myFeedbackFilters() throws Exception {
    openSkillMatch();
    RecyclerView list = feedback();
    Fragment f = shown(host.current());
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals("Fast and tidy work", text(row(list, 0), R.id.tvComment));
    f.requireView().findViewById(R.id.bSearch).performClick();
    assertEquals("Please select an occupation or an area", ShadowToast.getTextOfLatestToast());
    select(f, R.id.spServices, "Painter");
    f.requireView().findViewById(R.id.bSearch).performClick();
    host.settle();
    // No feedback matches this occupation, so the list is empty and the no-data view is shown in
    // its place.
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.tvNoData).getVisibility());
    f.requireView().findViewById(R.id.bReset).performClick();   // one filter chosen
    host.settle();
    assertEquals(1, list.getAdapter().getItemCount());

    bothFiltersThenNone(f, list, "Electrician", "Berbera", 0, 1);   // the electrician rated works in Hargeisa

    select(f, R.id.spServices, "Painter");
    f.requireView().findViewById(R.id.bReset).performClick();   // and the user leaves before the feedback comes
    // Exactly two bookings are seeded on the server, so the bookings screen must list both once it
    // has taken over.
    assertEquals(2, leaveTo(R.id.nav_my_bookings, MyBookingsFragment.class, R.id.rvMyBooking).getAdapter().getItemCount());
    assertTrue(crashes.toString(), crashes.isEmpty());
  }

  @Test
  public void myFeedbackPagesAfterAFailedLoad() throws Exception {
    for (int i = 1; i <= 11; i++) rate(i);   // 12 feedbacks in all: two pages
    openSkillMatch();
    RecyclerView list = feedback();
    Fragment f = shown(host.current());
    assertEquals(10, list.getAdapter().getItemCount());
    failNext("service/feedback/list");   // the second page fails once; scrolling again asks for it again
    scrollToEnd(f);
    host.settle();
    scrollToEnd(f);
    host.settleUntil(() -> list.getAdapter().getItemCount() == 12);
    assertEquals(12, list.getAdapter().getItemCount());
  }

  @Test
  public void drawerShowsTheProfileAndLeadsBack() throws Exception {
    openSkillMatch();
    Activity a = host.current();
    NavigationView nav = a.findViewById(R.id.nav_view);
    assertEquals("Ahmed Ali", text(nav.getHeaderView(0), R.id.username));
    assertEquals(View.INVISIBLE, nav.getHeaderView(0).findViewById(R.id.drawer_edit).getVisibility());
    nav.getMenu().performIdentifierAction(R.id.nav_back_to_zendara, 0);
    host.settle();
    assertEquals(MainActivity.class, host.current().getClass());
  }

  private Fragment openSkillMatch() throws Exception {
    // Logging in with this number is what the seeded skill-match data belongs to, and it sets host
    // for all later helpers.
    host = AppHost.logIn("0631234567");
    // The tile at grid position 7 is the one that opens the skill-match activity.
    row(host.current().findViewById(R.id.grid_recyclerView), 7).performClick();
    Activity a = host.settle();
    assertEquals(SkillMatchMainActivity.class, a.getClass());
    // The area list and the worker list come from separate requests, so both are waited for; a
    // count above 1 means more than the placeholder entry.
    host.settleUntil(() -> ((Spinner) shown(a).requireView().findViewById(R.id.spLocation)).getCount() > 1
        && ((RecyclerView) shown(a).requireView().findViewById(R.id.rvServices)).getAdapter().getItemCount() > 0);
    return shown(a);
  }

  private RecyclerView bookings() throws Exception {
    // Opens My bookings through the drawer and waits until its list has rows.
    return drawerTo(R.id.nav_my_bookings, MyBookingsFragment.class, R.id.rvMyBooking);
  }

  private RecyclerView feedback() throws Exception {
    // Opens My feedback through the drawer and waits until its list has rows.
    return drawerTo(R.id.nav_my_feedback, MyFeedbackFragment.class, R.id.rvMyFeedback);
  }

  private RecyclerView drawerTo(int item, Class<?> screen, int listId) throws Exception {
    Activity a = host.current();
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    // shownList settles and waits before the fragment is checked, so the screen change has taken
    // place by then.
    return shownList(screen, listId);
  }

  /** The user goes on to another screen before the answers of this one come (no transition to wait out). */
  private RecyclerView leaveTo(int destination, Class<?> screen, int listId) throws Exception {
    Fragment nav = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    NavHostFragment.findNavController(nav).navigate(destination);
    // Commits the fragment change at once, so the old screen is already gone when host.settle
    // delivers its pending answer.
    nav.getChildFragmentManager().executePendingTransactions();
    return shownList(screen, listId);
  }

  private RecyclerView shownList(Class<?> screen, int listId) throws Exception {
    Activity a = host.current();
    // Settles first, so the fragment change and its first requests have completed before the
    // fragment is checked.
    host.settle();
    Fragment f = shown(a);
    assertEquals(screen, f.getClass());
    RecyclerView list = f.requireView().findViewById(listId);
    // Waits until the list is non-empty, so this helper suits only screens that are expected to
    // show rows.
    host.settleUntil(() -> list.getAdapter().getItemCount() > 0);
    return list;
  }

  /** The user scrolls to the end; the next frame tells the scroll listeners. */
  private static void scrollToEnd(Fragment f) {
    View scroll = f.requireView().findViewById(R.id.scrollView);
    // The offset is large enough to reach the bottom whatever the number of rows, which is where
    // the next page is asked for.
    scroll.scrollTo(0, 100000);
    // Robolectric draws no frames, so the observer's dispatch is invoked by reflection, since it
    // is not public API, to reach the scroll listeners.
    ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
  }

  /** The next call to that skill-match endpoint fails with a server error. */
  private static void failNext(String endpoint) throws Exception {
    // The fault is registered on the stub's market control path, for the skill-match endpoint
    // given, with status 500.
    StubServer.call("POST", "/stub/market/fault", "{\"path\":\"skill-match/" + endpoint + "\",\"errorCode\":500}");
  }

  /**
   * Both filters chosen shows the matching rows; both back to nothing chosen, Search asks for one
   * and Reset shows every row again.
   */
  private void bothFiltersThenNone(Fragment f, RecyclerView list, String occupation, String area, int matching, int all) throws Exception {
    // Choosing both spinners narrows the list to rows that match on occupation and area together.
    select(f, R.id.spServices, occupation);
    select(f, R.id.spLocation, area);
    f.requireView().findViewById(R.id.bSearch).performClick();
    host.settle();
    assertEquals(matching, list.getAdapter().getItemCount());
    select(f, R.id.spServices, "Select occupation");
    select(f, R.id.spLocation, "Select area");
    // Clears the toast left by earlier steps, so the assert below sees only this click's toast.
    ShadowToast.reset();
    f.requireView().findViewById(R.id.bSearch).performClick();
    assertEquals("Please select an occupation or an area", ShadowToast.getTextOfLatestToast());
    f.requireView().findViewById(R.id.bReset).performClick();
    // Reset with no filter chosen must reload the unfiltered list, whose size the caller passes in
    // as all.
    host.settle();
    assertEquals(all, list.getAdapter().getItemCount());
  }

  private void select(Fragment f, int spinnerId, String label) throws Exception {
    // Chooses the position whose item equals the label; if no item matches, the selection is left
    // as it was, and if several do, the last one wins.
    Spinner s = f.requireView().findViewById(spinnerId);
    for (int i = 0; i < s.getCount(); i++) if (label.equals(s.getItemAtPosition(i))) s.setSelection(i);
    // Settling lets the selection listener and any request it starts finish before the caller goes
    // on.
    host.settle();
  }

  /** The text of a view in the dialog on top that has it. */
  private static String shownText(int id) {
    // Searches from the most recently shown dialog backwards, skipping dismissed ones; null is
    // returned when none has the view, which makes the caller's assert fail.
    for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
      Dialog d = ShadowDialog.getShownDialogs().get(i);
      if (d.isShowing() && d.findViewById(id) != null) return ((TextView) d.findViewById(id)).getText().toString();
    }
    return null;
  }

  private void pickTime(Dialog book, int hour, int minute) {
    // Opens the time picker from the booking dialog, sets it as a user would and confirms, then
    // runs the posted callbacks so tvTime is updated.
    book.findViewById(R.id.tvTime).performClick();
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A booking for Ahmed Ali made on the skill-match server, as another device of his would; its id. */
  private static String book(int workerId) throws Exception {
    // Uses a fixed future date so the booking is never in the past, and a comment naming the
    // worker; the regex keeps only the data value, which is the new booking's id.
    return skillMatch("service/book", "{\"msisdn\":\"0631234567\",\"date\":\"2030-01-01 10:00:00\",\"name\":\"Ahmed Ali\","
        + "\"address\":\"Hargeisa\",\"comment\":\"Job " + workerId + "\",\"workerId\":" + workerId + "}")
        .replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
  }

  /** A booking of Ahmed Ali's, completed and rated on another device of his. */
  private static void rate(int workerId) throws Exception {
    // The status is set to COMPLETED before feedback is sent, the same order the screens require,
    // where feedback is offered only on a completed booking.
    String id = book(workerId);
    skillMatch("service/booking/change/status", "{\"msisdn\":\"0631234567\",\"status\":\"COMPLETED\",\"id\":\"" + id + "\"}");
    skillMatch("service/feedback", "{\"msisdn\":\"0631234567\",\"feedback\":\"Job " + workerId + " done\",\"id\":\"" + id
        + "\",\"rating\":4}");
  }

  private static String skillMatch(String endpoint, String json) throws Exception {
    // A plain HttpURLConnection is used for the seeding calls, so they never go through the app's
    // own client.
    java.net.HttpURLConnection c = (java.net.HttpURLConnection)
        new java.net.URL("http://host2.example/skill-match/mobile/api/" + endpoint).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    // Basic authentication is built from the API user and password joined by a colon and encoded
    // in Base64.
    c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("mobile_api:YOUR_API_PASSWORD".getBytes()));
    c.getOutputStream().write(json.getBytes());
    // Reading the response code sends the request; anything other than 200 fails the test at the
    // seeding step.
    assertEquals(200, c.getResponseCode());
    String answer = new String(c.getInputStream().readAllBytes());
    // The body must report an ok result; the whole body is returned so book can take the id out of
    // it.
    assertTrue(answer, answer.contains("\"result\":\"ok\""));
    return answer;
  }
}
