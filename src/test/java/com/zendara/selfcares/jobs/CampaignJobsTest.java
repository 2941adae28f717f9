/*
 * Drives the app's voice-SMS campaign screens, its contact-group screens and the contact picker,
 * the way a user would, against the stub server. Each test returns the server to its seeded data,
 * logs in, and reaches a screen through the drawer menu. A shared set of helpers then waits for
 * the screen and the server: they settle the host in a loop, and they look the current navigation
 * fragment and its list up again on every poll. Pieces of the device are supplied by the nested
 * phone-contacts provider and by the recorder shadow, which the class-level config applies to
 * every test. Both of these, along with the latest toast and the latest dialog, live in static
 * state.
 */
package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.navigation.NavigationView;
import com.zendara.selfcares.R;
import com.zendara.selfcares.contactPicker.ContactPickerActivity;
import com.zendara.selfcares.fragment.CreateCampaignFragment;
import com.zendara.selfcares.fragment.CreateGroupFragment;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Voice-SMS campaigns, create or edit a campaign, contact groups, the contact picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampaignJobsTest.Recorder.class)
public class CampaignJobsTest {

  @Before
  public void seed() throws Exception {
    // Every test begins from the seeded campaigns and groups, so deletes and additions made by one
    // test never reach another. reset also starts the server process when nothing is listening
    // yet.
    StubServer.reset();
  }

  // ---- my campaigns ----

  @Test
  public void myCampaignsListFromTheCampaignApiAndDelete() throws Exception {
    // The seeded user's list holds two campaigns, and the later assertions read them in the order
    // the server returns them.
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_campaign);
    // rows waits because the list arrives from the server after the fragment is shown. A single
    // assertion made here could run before the first page has been bound.
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("New stock", "Eid greetings"));
    assertEquals(List.of("Not Approved", "Approved"), texts(list(host, R.id.campaign_recycler).get(), R.id.campaign_status));

    // Deletes the first row. The deletion only goes through after the confirmation dialog is
    // accepted, and its outcome is reported in a toast.
    row(host, R.id.campaign_recycler, 0).findViewById(R.id.campaign_delete).performClick();
    confirm();
    toast(host, "Campaign deleted");
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("Eid greetings"));
    ((SwipeRefreshLayout.OnRefreshListener) top(host)).onRefresh();        // pulled down: the server's list again
    // Settles the reload that the refresh started. The expectation then proves the server no
    // longer holds the deleted campaign, rather than only the adapter having dropped it.
    host.settle();
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("Eid greetings"));

    // The toolbar's filter item and the search box act on the same adapter. Deleting while both
    // are active must remove the row from the unfiltered data too.
    Toolbar toolbar = host.current().findViewById(R.id.toolbar);          // deleted while filtered and searched
    toolbar.getMenu().performIdentifierAction(R.id.filter_approved, 0);
    TextView search = top(host).requireView().findViewById(R.id.search_edit);
    search.setText("eid");
    row(host, R.id.campaign_recycler, 0).findViewById(R.id.campaign_delete).performClick();
    confirm();
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of());
    // With the search cleared and then the filter turned off, the list is rebuilt from the app's
    // full data. An empty result shows the deleted campaign was not still kept there.
    search.setText("");
    assertEquals(List.of(), texts(list(host, R.id.campaign_recycler).get(), R.id.campaign_name));
    toolbar.getMenu().performIdentifierAction(R.id.filter_approved, 0);   // the filter off
    assertEquals(List.of(), texts(list(host, R.id.campaign_recycler).get(), R.id.campaign_name));
  }

  @Test
  public void campaignsPageOnScrollFilterByTheMenuAndSearchByName() throws Exception {
    // Eleven more campaigns, posted by another user, bring the list to 13: the 11 promos plus the
    // two seeded ones.
    for (int i = 1; i <= 11; i++) addCampaignAsSecondParty("Promo " + i);
    AppHost host = AppHost.logIn("0631234567");
    Fragment f = open(host, R.id.nav_my_campaign);
    RecyclerView list = f.requireView().findViewById(R.id.campaign_recycler);
    // The first response holds a page of 10, so the count stops there until a second page is asked
    // for.
    until(host, () -> list.getAdapter().getItemCount() == 10);
    assertEquals(10, list.getAdapter().getItemCount());             // page 1 of 2
    // A 400-pixel-high list shows only part of the page. Scrolling by 300 then brings its end near
    // enough to make the app load the next page.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 400);
    list.scrollBy(0, 300);
    // Page 2 holds the remaining 3 campaigns, which are appended after the first 10 for a total of
    // 13.
    until(host, () -> list.getAdapter().getItemCount() == 13);
    assertEquals(13, list.getAdapter().getItemCount());             // page 2 appended

    Toolbar toolbar = host.current().findViewById(R.id.toolbar);
    // Approved keeps only the one approved seeded campaign. Not approved keeps the other 12, that
    // is 13 minus 1.
    toolbar.getMenu().performIdentifierAction(R.id.filter_approved, 0);
    assertEquals(List.of("Eid greetings"), texts(list, R.id.campaign_name));
    toolbar.getMenu().performIdentifierAction(R.id.filter_not_approved, 0);
    assertEquals(12, list.getAdapter().getItemCount());
    // Choosing the active filter a second time clears it, so all 13 rows come back.
    toolbar.getMenu().performIdentifierAction(R.id.filter_not_approved, 0);   // again: the filter is off
    assertEquals(13, list.getAdapter().getItemCount());

    TextView search = f.requireView().findViewById(R.id.search_edit);
    // The match ignores case and checks the name's text. "PROMO 1" therefore matches Promo 1,
    // Promo 10 and Promo 11, shown newest first.
    search.setText("PROMO 1");
    assertEquals(List.of("Promo 11", "Promo 10", "Promo 1"), texts(list, R.id.campaign_name));
    // Narrowing the query and then widening it must search the full list again, not the rows left
    // by the narrower query. "PROMO " matches all 11 promos.
    search.setText("PROMO ");                                       // the last letter taken off: the rows come back
    assertEquals(11, list.getAdapter().getItemCount());
    search.setText("nothing like it");
    // When no row matches, the fragment shows its empty-state view.
    assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.no_record).getVisibility());
    search.setText("");
    assertEquals(13, list.getAdapter().getItemCount());

    // A refresh while a query is active reloads from page 1. The assertion that follows checks
    // that no name appears twice, which would happen if the reload were added to the rows already
    // loaded.
    search.setText("PROMO 1");                                      // pulled down while searching: each campaign once
    ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
    host.settle();
    // At least a full first page must be back before the names are read.
    until(host, () -> list.getAdapter().getItemCount() >= 10);
    List<String> names = texts(list, R.id.campaign_name);
    assertEquals(names.toString(), new HashSet<>(names).size(), names.size());
  }

  // ---- create or edit a campaign ----

  @Test
  public void createCampaignWithAPickedPrompt() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_campaign).requireView().findViewById(R.id.createCampaign_btn).performClick();
    host.settle();
    Fragment create = top(host);
    assertTrue(create instanceof CreateCampaignFragment);
    View v = create.requireView();
    ((TextView) v.findViewById(R.id.campaign_name_edit)).setText("Ramadan offer");
    // The group spinner is filled by a server call, so pick waits until the entry exists.
    pick(host, v.findViewById(R.id.spinner_group), "Customers");
    v.findViewById(R.id.browse_btn).performClick();
    // Settles the browse click so the file-picker request is recorded. The app then receives the
    // picked document as that request's result.
    answer(host, Intent.ACTION_GET_CONTENT, picked("greeting.wav", "RIFF\0\0\0\0WAVEfmt "));
    assertEquals("greeting.wav", ((TextView) v.findViewById(R.id.upload_fileText)).getText().toString());
    Locale locale = Locale.getDefault();
    // The default locale is JVM-wide. The finally block restores it even when the wait fails, so
    // the later tests in this JVM don't run in Arabic.
    Locale.setDefault(new Locale("ar", "EG"));                     // a phone in Arabic: its own digits
    try {
      v.findViewById(R.id.submit_btn).performClick();
      // The new campaign is listed first, ahead of the two seeded ones.
      rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("Ramadan offer", "New stock", "Eid greetings"));
    } finally {
      Locale.setDefault(locale);
    }
    // A newly created campaign starts out not approved.
    assertEquals("Not Approved", texts(list(host, R.id.campaign_recycler).get(), R.id.campaign_status).get(0));
  }

  @Test
  public void recordThePromptInTheRecordingDialog() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_campaign).requireView().findViewById(R.id.createCampaign_btn).performClick();
    host.settle();
    View v = top(host).requireView();
    // Switching to record mode enables the microphone button. Each click on it opens a new
    // recording dialog.
    v.findViewById(R.id.radio_record).performClick();
    v.findViewById(R.id.mic_btn).performClick();                    // a first try, cancelled while it records
    AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
    ((TextView) first.findViewById(R.id.recording_name_edit)).setText("first");
    // Starting a recording prepares the shadowed recorder. Recorder.last then points to it, so its
    // state can be checked after the dialog is cancelled.
    first.findViewById(R.id.player_control_btn).performClick();
    assertEquals("Recording started!", ShadowToast.getTextOfLatestToast());
    first.findViewById(R.id.cancel_btn).performClick();
    host.settle();
    // Cancelling while recording must release the recorder. Otherwise the next recording could not
    // take the microphone.
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());   // the microphone is let go
    v.findViewById(R.id.mic_btn).performClick();
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    View control = d.findViewById(R.id.player_control_btn), save = d.findViewById(R.id.save_btn);
    // The dialog's checks run in order: no name, then save before starting, then save while still
    // recording. Each produces its own toast and changes nothing.
    control.performClick();
    assertEquals("Enter File Name First", ShadowToast.getTextOfLatestToast());
    save.performClick();
    assertEquals("Recording Not Started Yet!", ShadowToast.getTextOfLatestToast());
    ((TextView) d.findViewById(R.id.recording_name_edit)).setText("welcome");
    control.performClick();
    assertEquals("Recording started!", ShadowToast.getTextOfLatestToast());
    save.performClick();
    assertEquals("Please Stop The Recording..", ShadowToast.getTextOfLatestToast());
    control.performClick();
    assertEquals("Recording Stopped!", ShadowToast.getTextOfLatestToast());
    // Saving only works after the recording has stopped. The stop is what writes and closes the
    // file through the Recorder shadow.
    save.performClick();
    assertEquals("Recording Saved", ShadowToast.getTextOfLatestToast());
    String file = ((TextView) v.findViewById(R.id.record_fileText)).getText().toString();
    // The saved name is the typed name, followed by eight digits, an underscore, four digits and
    // ".mp3".
    assertTrue(file, file.matches("welcome\\d{8}_\\d{4}\\.mp3"));
    host.settle();
    // Cancelling a later dialog, even after a new name has been typed, must leave the previously
    // saved recording selected.
    v.findViewById(R.id.mic_btn).performClick();                    // opened again, a name typed, cancelled
    AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
    ((TextView) again.findViewById(R.id.recording_name_edit)).setText("other");
    again.findViewById(R.id.cancel_btn).performClick();
    assertEquals(file, ((TextView) v.findViewById(R.id.record_fileText)).getText().toString());

    ((TextView) v.findViewById(R.id.campaign_name_edit)).setText("Recorded hello");
    pick(host, v.findViewById(R.id.spinner_group), "Family");
    // In upload mode with no file picked, submit is refused, even though a recording exists.
    v.findViewById(R.id.radio_upload).performClick();               // upload chosen, no file picked
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Please Record Or Select Audio");
    // Switching back to record mode brings the saved recording back into use, so this submit
    // succeeds.
    v.findViewById(R.id.radio_record).performClick();
    v.findViewById(R.id.submit_btn).performClick();
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("Recorded hello", "New stock", "Eid greetings"));
  }

  @Test
  public void editStartsFromTheChosenCampaign() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_campaign);
    // Row 1 in the seeded order is the approved campaign that uses the Family group.
    row(host, R.id.campaign_recycler, 1).findViewById(R.id.campaign_edit).performClick();   // "Eid greetings"
    host.settle();
    View v = top(host).requireView();
    Spinner groups = v.findViewById(R.id.spinner_group);
    // The spinner is filled by the server and then set to the campaign's group. Reading it before
    // both steps finish would find the placeholder.
    until(host, () -> "Family".equals(groups.getSelectedItem()));
    assertEquals("Family", groups.getSelectedItem());
    assertEquals("Edit Campaign", ((TextView) host.current().findViewById(R.id.toolbar_title)).getText().toString());
    assertEquals("Eid greetings", ((TextView) v.findViewById(R.id.campaign_name_edit)).getText().toString());
    assertEquals("eid-greeting.wav", ((TextView) v.findViewById(R.id.upload_fileText)).getText().toString());

    ((TextView) v.findViewById(R.id.campaign_name_edit)).setText("Eid Mubarak");
    pick(host, groups, "Customers");
    // The form is submitted without a new prompt, so the existing prompt file name is kept. The
    // campaign keeps its place in the list, with only its name changed.
    v.findViewById(R.id.submit_btn).performClick();                               // no new prompt: the old one stays
    rows(host, list(host, R.id.campaign_recycler), R.id.campaign_name, List.of("New stock", "Eid Mubarak"));
    // Any edit sends the campaign back for approval.
    assertEquals("Not Approved", texts(list(host, R.id.campaign_recycler).get(), R.id.campaign_status).get(1));  // waits again
    row(host, R.id.campaign_recycler, 1).findViewById(R.id.campaign_edit).performClick();
    host.settle();
    // Reopening the editor must select the group that was saved, which proves the change reached
    // the server.
    until(host, () -> "Customers".equals(((Spinner) top(host).requireView().findViewById(R.id.spinner_group)).getSelectedItem()));
    assertEquals("Customers", ((Spinner) top(host).requireView().findViewById(R.id.spinner_group)).getSelectedItem());
  }

  @Test
  public void campaignFormChecks() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_campaign).requireView().findViewById(R.id.createCampaign_btn).performClick();
    host.settle();
    View v = top(host).requireView();
    // Validation order: empty form, then missing audio, then no group chosen. Only the first
    // failing check is reported.
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Please Fill All The Details");
    ((TextView) v.findViewById(R.id.campaign_name_edit)).setText("No audio");
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Please Record Or Select Audio");
    v.findViewById(R.id.browse_btn).performClick();
    answer(host, Intent.ACTION_GET_CONTENT, picked("hello.wav", "RIFF\0\0\0\0WAVEfmt "));
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "No Group Selected");
    // Record mode ignores the file that was picked earlier. With nothing recorded, the audio check
    // fails again and the form stays open.
    v.findViewById(R.id.radio_record).performClick();               // record chosen, nothing recorded
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Please Record Or Select Audio");
    assertTrue(top(host) instanceof CreateCampaignFragment);
  }

  // ---- contact groups, the contact picker ----

  @Test
  public void groupsListSearchAndDelete() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    Fragment f = open(host, R.id.nav_my_group);
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family", "Customers"));
    // Sized to 10 pixels so only one row is on screen. The scroll then runs while the refresh is
    // still reloading the adapter.
    RecyclerView groups = list(host, R.id.group_recycler).get();     // one row on the screen, scrolled while it reloads
    groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
    groups.layout(0, 0, 480, 10);
    ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
    groups.scrollBy(0, 200);
    host.settle();
    // After the reload settles, both groups are still listed once each.
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family", "Customers"));
    ((TextView) f.requireView().findViewById(R.id.search_edit)).setText("cust");
    assertEquals(List.of("Customers"), texts(list(host, R.id.group_recycler).get(), R.id.group_name));
    row(host, R.id.group_recycler, 0).findViewById(R.id.group_delete).performClick();
    confirm();
    // The server refuses to delete a group that a campaign uses, and its message names that
    // campaign.
    toast(host, "The group is used by the campaign New stock");

    // Once the campaign is deleted, the same group can be deleted.
    open(host, R.id.nav_my_campaign);                        // delete the campaign, then its group
    row(host, R.id.campaign_recycler, 0).findViewById(R.id.campaign_delete).performClick();
    confirm();
    toast(host, "Campaign deleted");
    TextView search = open(host, R.id.nav_my_group).requireView().findViewById(R.id.search_edit);
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family", "Customers"));
    // Deleting from a filtered list must remove the group from the full list as well. Clearing the
    // search then leaves only Family.
    search.setText("cust");                                          // deleted from the search
    row(host, R.id.group_recycler, 0).findViewById(R.id.group_delete).performClick();
    confirm();
    toast(host, "Group deleted");
    search.setText("");
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family"));
    ((SwipeRefreshLayout.OnRefreshListener) top(host)).onRefresh();
    host.settle();
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family"));
  }

  @Test
  public void createGroupFromPickedContactsThenChooseItForACampaign() throws Exception {
    // The same contact id with two numbers gives two rows. A number also held by contact 9 is
    // listed only under contact 3, the first contact that has it, so contact 9 gets no row. Spaces
    // are removed from numbers.
    Contacts.rows = new Object[][] {
        {7L, "Zahra Ali", "063 555 0007"}, {3L, "Bashir Nur", "0635550003"}, {3L, "Bashir Nur", "063 555 0004"},
        {9L, "Amal Musa", "0635550003"}};
    // Registers the provider under the contacts authority. The picker's phone query then reaches
    // Contacts.query, which returns the rows above.
    Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_group).requireView().findViewById(R.id.createGroup_btn).performClick();
    host.settle();
    Fragment create = top(host);
    assertTrue(create instanceof CreateGroupFragment);
    ((TextView) create.requireView().findViewById(R.id.group_name_edit)).setText("Friends");
    create.requireView().findViewById(R.id.pick_contacts_btn).performClick();
    Activity picker = host.settle();
    assertTrue(picker instanceof ContactPickerActivity);
    RecyclerView rows = picker.findViewById(R.id.contact_recycler);
    // one row a number, spaces taken out, by name; a number two contacts share goes to the first contact
    assertEquals(List.of("Bashir Nur\n0635550003", "Bashir Nur\n0635550004", "Zahra Ali\n0635550007"), texts(rows, android.R.id.text1));
    // The list must be laid out before it has child views to click. Rows 1 and 2 are contact 3's
    // second number and contact 7's number.
    laidOut(rows).getChildAt(1).performClick();
    rows.getChildAt(2).performClick();
    picker.findViewById(R.id.done_btn).performClick();
    // The picker finishes itself on done. Its result then has to be delivered to the create-group
    // screen.
    returnResult(host, picker);
    RecyclerView members = create.requireView().findViewById(R.id.contacts_recycler);
    // Only the two selected numbers become members, and they keep the picker's order.
    assertEquals(List.of("0635550004", "0635550007"), texts(members, android.R.id.text2));
    create.requireView().findViewById(R.id.submit_btn).performClick();
    toast(host, "Group created");
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family", "Customers", "Friends"));

    // The editor reloads the group from the server, so the members' names shown here come from
    // what the server stored.
    row(host, R.id.group_recycler, 2).findViewById(R.id.group_edit).performClick();   // what the server holds
    host.settle();
    assertEquals(List.of("Bashir Nur", "Zahra Ali"), texts(list(host, R.id.contacts_recycler).get(), android.R.id.text1));

    open(host, R.id.nav_my_campaign).requireView().findViewById(R.id.createCampaign_btn).performClick();
    host.settle();
    Spinner spinner = top(host).requireView().findViewById(R.id.spinner_group);
    // The spinner's entries come from the server, with the placeholder at index 0. The 4 entries
    // are the placeholder and the three groups.
    until(host, () -> items(spinner).size() == 4);
    assertEquals(List.of("Select Group", "Family", "Customers", "Friends"), items(spinner));
  }

  @Test
  public void groupFromACsvFileAndAnEditedGroup() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_group).requireView().findViewById(R.id.createGroup_btn).performClick();
    host.settle();
    View v = top(host).requireView();
    ((TextView) v.findViewById(R.id.group_name_edit)).setText("Suppliers");
    v.findViewById(R.id.radio_csv).performClick();
    v.findViewById(R.id.browse_csv_btn).performClick();
    // Each CSV line is a name and a number, separated by a comma. Both lines become members.
    answer(host, Intent.ACTION_GET_CONTENT, picked("suppliers.csv", "Nuur Trading,0635551111\nDahab Foods,0635552222\n"));
    assertEquals("suppliers.csv", ((TextView) v.findViewById(R.id.csv_fileText)).getText().toString());
    v.findViewById(R.id.submit_btn).performClick();
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Family", "Customers", "Suppliers"));
    row(host, R.id.group_recycler, 2).findViewById(R.id.group_edit).performClick();
    host.settle();
    assertEquals(List.of("0635551111", "0635552222"), texts(list(host, R.id.contacts_recycler).get(), android.R.id.text2));
    // A group made from a CSV reopens in CSV mode.
    assertTrue(((RadioButton) top(host).requireView().findViewById(R.id.radio_csv)).isChecked());

    open(host, R.id.nav_my_group);                                    // edit Family: drop Hodan, rename
    row(host, R.id.group_recycler, 0).findViewById(R.id.group_edit).performClick();
    host.settle();
    v = top(host).requireView();
    assertEquals("Family", ((TextView) v.findViewById(R.id.group_name_edit)).getText().toString());
    RecyclerView members = v.findViewById(R.id.contacts_recycler);
    assertEquals(List.of("0637654321", "0632223333"), texts(members, android.R.id.text2));
    // Clicking a member row in the editor removes that member. Here it drops the first of the two
    // numbers.
    members.getChildAt(0).performClick();
    ((TextView) v.findViewById(R.id.group_name_edit)).setText("Close family");
    v.findViewById(R.id.submit_btn).performClick();
    toast(host, "Group updated");
    rows(host, list(host, R.id.group_recycler), R.id.group_name, List.of("Close family", "Customers", "Suppliers"));
    row(host, R.id.group_recycler, 0).findViewById(R.id.group_edit).performClick();
    host.settle();
    // Only the remaining number is stored.
    assertEquals(List.of("0632223333"), texts(list(host, R.id.contacts_recycler).get(), android.R.id.text2));
  }

  @Test
  public void groupFormChecks() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    open(host, R.id.nav_my_group).requireView().findViewById(R.id.createGroup_btn).performClick();
    host.settle();
    View v = top(host).requireView();
    // The group checks answer synchronously, so reading the latest toast directly is enough. The
    // order is: name, then contacts, then CSV file in CSV mode.
    v.findViewById(R.id.submit_btn).performClick();
    assertEquals("Please Enter Group Name", ShadowToast.getTextOfLatestToast());
    ((TextView) v.findViewById(R.id.group_name_edit)).setText("Empty");
    v.findViewById(R.id.submit_btn).performClick();
    assertEquals("Please Select Contacts", ShadowToast.getTextOfLatestToast());
    v.findViewById(R.id.radio_csv).performClick();
    v.findViewById(R.id.submit_btn).performClick();
    assertEquals("Please Select CSV File", ShadowToast.getTextOfLatestToast());
    host.settle();
    assertTrue(top(host) instanceof CreateGroupFragment);
  }

  // ---- the host's part ----

  /** The phone's contacts (ContactsContract.CommonDataKinds.Phone rows: contact id, name, number). */
  public static class Contacts extends ContentProvider {
    /**
     * Read on every query and never copied. A test sets it before registering the provider.
     */
    static Object[][] rows = {};

    @Override public boolean onCreate() { return true; }

    /**
     * The uri, projection, selection, arguments and sort order are all ignored. Every query
     * returns all rows under the phone-table column names, and an empty array yields an empty
     * cursor.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "data1"});
      for (Object[] r : rows) c.addRow(r);
      return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * The device's recorder opens the output file when it is prepared and writes what the microphone took to it when
   * recording stops.
   */
  @Implements(MediaRecorder.class)
  public static class Recorder extends ShadowMediaRecorder {
    /**
     * The recorder prepared most recently, which lets a test check its state after the app has
     * released it.
     */
    static Recorder last;
    private OutputStream out;

    /**
     * The file is opened when the recorder is prepared, as on a device. The file name the app
     * chose therefore exists from the moment recording starts.
     */
    @Implementation
    @Override
    protected void prepare() {
      super.prepare();
      // Set only after super.prepare() returns, so a prepare that fails leaves the earlier
      // recorder recorded.
      last = this;
      try {
        out = new FileOutputStream(getOutputPath());
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    @Implementation
    @Override
    protected void stop() {
      super.stop();
      // The stream opened in prepare is closed here by try-with-resources, after the content is
      // written. A stop without a prepare before it would find out null.
      try (OutputStream o = out) {
        o.write("\0\0\0\u0018ftypM4A ".getBytes(StandardCharsets.ISO_8859_1));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** A document the user picks in the system's file picker: a content Uri of the documents provider. */
  static Uri picked(String name, String content) {
    // The text is stored as UTF-8 bytes.
    return picked(name, content.getBytes(StandardCharsets.UTF_8));
  }

  static Uri picked(String name, byte[] content) {
    // The name is appended after the encoded primary-storage Download path, so it must itself be
    // valid inside a Uri path.
    Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
    // The shadow resolver serves these bytes when the app opens this Uri.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
    return uri;
  }

  /** The other app that the last settle saw started with this action answers with data. */
  static void answer(AppHost host, String action, Uri data) throws Exception {
    // This settle lets the click that launched the picker finish, so its intent shows up among the
    // host's foreign intents.
    host.settle();
    Intent request = null;
    // If several requests share the action, the last one is answered.
    for (Intent i : host.foreignIntents()) if (action.equals(i.getAction())) request = i;
    // The result is delivered to the current activity, as the system would deliver it after the
    // other app returns.
    shadowOf(host.current()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(data));
    host.settle();
  }

  /** Android hands a finished activity's result to the activity that started it. */
  static void returnResult(AppHost host, Activity finished) throws Exception {
    // With the finished activity gone, settling returns the activity underneath it, which is the
    // one that started it.
    Activity caller = host.settle();
    // The finished activity's own intent is passed as the request, so the caller receives it
    // together with the code and data it set.
    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    host.settle();
  }

  /** Settles until done holds (or 30 s): a server call in flight keeps no looper busy, so a quiet second may come first. */
  static void until(AppHost host, BooleanSupplier done) throws Exception {
    // Each pass settles for up to 3 seconds. The 30-second deadline is checked before each pass,
    // so one last pass can run up to about 3 seconds past it.
    long end = System.currentTimeMillis() + 30000;
    while (!holds(done) && System.currentTimeMillis() < end) host.settle(3000);
  }

  /**
   * A lookup that throws because the fragment or view is not ready yet counts as not done.
   */
  private static boolean holds(BooleanSupplier done) {
    try {
      return done.getAsBoolean();
    } catch (RuntimeException e) {             // the screen is not there yet
      return false;
    }
  }

  /**
   * The assertion after the wait gives a readable failure when the toast never appears before the
   * deadline.
   */
  static void toast(AppHost host, String text) throws Exception {
    until(host, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(text, ShadowToast.getTextOfLatestToast());
  }

  /** The texts of view id in the rows of the list (looked up again while waiting) once they are expected. */
  static void rows(AppHost host, Supplier<RecyclerView> list, int id, List<String> expected) throws Exception {
    // The list is looked up through the supplier on every poll, because navigation can replace the
    // fragment that holds it.
    until(host, () -> expected.equals(texts(list.get(), id)));
    assertEquals(expected, texts(list.get(), id));
  }

  static Supplier<RecyclerView> list(AppHost host, int id) {
    // Resolved at call time, against whatever fragment is on top at that moment.
    return () -> top(host).requireView().findViewById(id);
  }

  /**
   * Selecting the drawer item navigates. The settle lets the destination fragment be created
   * before it is returned.
   */
  static Fragment open(AppHost host, int menuId) throws Exception {
    ((NavigationView) host.current().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
    host.settle();
    return top(host);
  }

  /**
   * The current destination of the navigation host is the primary navigation fragment of the host
   * fragment's child manager.
   */
  static Fragment top(AppHost host) {
    return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
        .getChildFragmentManager().getPrimaryNavigationFragment();
  }

  static void addCampaignAsSecondParty(String name) throws IOException {
    // Another user's session: userauth returns an authKey for user 501. The key and the user id
    // are then sent as headers on the add call.
    HttpURLConnection auth = (HttpURLConnection) new URL("http://campaign.example/api/web/v1/user/userauth").openConnection();
    auth.setRequestProperty("user_id", "501");
    Matcher m = Pattern.compile("\"authKey\":\"(\\w+)\"").matcher(new String(auth.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    // If the response holds no authKey, find fails and group(1) throws.
    m.find();
    HttpURLConnection c = (HttpURLConnection) new URL("http://campaign.example/api/web/v1/campaign/addcampaign").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("user_id", "501");
    c.setRequestProperty("token", m.group(1));
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
    // A hand-written multipart body with boundary b0, holding the JSON data part and a small
    // prompt file part. The name goes into the JSON as is, so it must not contain a quote or a
    // backslash.
    String body = "--b0\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n{\"Campaign\":{\"name\":\"" + name
        + "\",\"group_id\":\"1\"}}\r\n--b0\r\nContent-Disposition: form-data; name=\"welcome_prompt\"; filename=\"a.wav\"\r\n\r\nRIFF\r\n--b0--\r\n";
    try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
    // Requesting the response code sends the request and waits for the answer.
    assertEquals(200, c.getResponseCode());
  }

  /** Picks item in the spinner once its entries (loaded from a server) hold it. */
  static void pick(AppHost host, Spinner spinner, String item) throws Exception {
    // The selection index is found by the displayed text, placeholder included. So in the spinner
    // above, Family is index 1.
    until(host, () -> items(spinner).contains(item));
    spinner.setSelection(items(spinner).indexOf(item));
  }

  /** Row i of the list on the screen, once it has that many rows. */
  static View row(AppHost host, int listId, int i) throws Exception {
    // For example, i = 1 waits until at least 2 rows are laid out.
    until(host, () -> laidOut(list(host, listId).get()).getChildCount() > i);
    return laidOut(list(host, listId).get()).getChildAt(i);
  }

  /** "Yes" on the confirmation dialog. */
  static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
  }

  /**
   * Every adapter entry, placeholder included, converted with String.valueOf so that non-string
   * items compare by their text.
   */
  static List<String> items(Spinner spinner) {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < spinner.getAdapter().getCount(); i++) l.add(String.valueOf(spinner.getAdapter().getItem(i)));
    return l;
  }

  static RecyclerView laidOut(RecyclerView list) {
    // 8000 pixels gives enough height for every row of these lists to become a child view. Without
    // a layout, the RecyclerView would have no children to read or click.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 8000);
    return list;
  }

  /**
   * Lays the list out first, so the child count covers every row. Each row must contain a TextView
   * with the given id.
   */
  static List<String> texts(RecyclerView list, int id) {
    laidOut(list);
    List<String> l = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
    return l;
  }
}
