/*
 * Covers chatting about an advert, the my-messages and notification lists, the unread counters,
 * the market profile and unsubscribing, mostly driven through the UI helpers imported from
 * MarketCreateJobsTest. Messages the other side writes are added straight to the StubServer, and
 * pushes are handed to the app's PushNotificationService as Firebase would deliver them. Work the
 * app hands to Android is run by hand: started services by runServices, scheduled jobs by runJobs,
 * often followed by settleUntil for list updates. The last tests call the app's content providers
 * and its database directly with Android's content and SQLite APIs.
 */
package com.zendara.selfcares.jobs;

import static com.zendara.selfcares.jobs.MarketCreateJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvania.mymarket.ui.chat.ChatFragment;
import com.zendara.selfcares.PushNotificationService;
import com.zendara.selfcares.R;
import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.ShadowFirebaseInstanceId;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.mMarket.Db;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat about an advert, my messages, notifications, the unread counters, the market profile, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class MarketMessagesJobsTest {
  /**
   * Login number of the seller's account, used when a test plays the seller's side.
   */
  static final String YUSUF = "0632223333";
  static final String TOYOTA = "Toyota Vitz 2012"; // Yusuf's advert 1; Ahmed asked about it (conversation 1)

  @Before
  public void seed() throws Exception {
    // Resetting the shared stub server keeps messages and faults from leaking from one test into
    // the next.
    StubServer.reset();
  }

  @Test
  public void chatWithTheSellerAboutAnAdvert() throws Exception {
    AppHost host = openMarket(AHMED);
    Activity view = open(host, TOYOTA);
    click(host, view.findViewById(R.id.ll_open_messages));
    assertTrue(top(host) instanceof ChatFragment);
    View v = top(host).requireView();
    RecyclerView messages = v.findViewById(R.id.frg_base_market_pagination_dashboard_list);
    // Conversation 1 is seeded with two messages; view type 3 is the user's own text, 1 the other
    // party's, 4 the user's own picture.
    assertEquals(2, messages.getAdapter().getItemCount());
    assertEquals(3, messages.getAdapter().getItemViewType(0)); // my own text on the right
    assertEquals(1, messages.getAdapter().getItemViewType(1)); // the seller's on the left
    TextView field = v.findViewById(R.id.chat_field_text);

    // Runs whatever opening the chat started, so the check after the empty send sees only services
    // started by that send.
    runServices(host);
    click(host, v.findViewById(R.id.chat_field_send)); // nothing typed: nothing is sent
    assertNotNull(field.getError());
    // An empty field shows an error and starts no sending service.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    field.setText("Can I come at 10?");
    click(host, v.findViewById(R.id.chat_field_send));
    assertEquals("", field.getText().toString());
    runServices(host);
    // The sent message reaches the list asynchronously, so settling continues until it shows.
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 3);
    assertNotNull(row(messages, "Can I come at 10?"));

    click(host, v.findViewById(R.id.chat_field_attach_image));
    pick(host, uri(picture("car", 0xff6d4c41)));
    runServices(host);
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 4);
    assertEquals(4, messages.getAdapter().getItemViewType(3)); // my picture
    // Once every message is sent, the local queue for advert 1 has no rows.
    assertEquals(0, queued(1)); // the message queue of the advert is empty once all is sent
    JsonArray sent = conversation(1);
    assertEquals("Can I come at 10?", sent.get(2).getAsJsonObject().get("text").getAsString());
    // A picture message carries a non-empty image id list on the server.
    assertFalse(sent.get(3).getAsJsonObject().get("imageIdList").getAsString().isEmpty());

    sellerSays(AHMED, "Yes, 10 is fine");
    // The push about conversation 1 makes the open chat load the seller's new message.
    pushed("1");
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 5);
    assertNotNull(row(messages, "Yes, 10 is fine"));
    assertEquals(1, messages.getAdapter().getItemViewType(4));
  }

  @Test
  public void myMessagesListConversationsWithUnreadCountsToOpenAndDelete() throws Exception {
    // The seller writes before the buyer logs in, so the conversation shows two unread messages.
    sellerSays(AHMED, "Still interested?");
    AppHost host = openMarket(AHMED);
    navigate(host, R.id.menu_my_market_home_my_messages);
    View conversation = row(rows(host), TOYOTA);
    assertEquals("Still interested?", text(conversation, R.id.tv_message));
    assertEquals("2", text(conversation, R.id.tv_unread_messages));

    click(host, conversation.findViewById(R.id.ll_root));
    Activity chat = host.current();
    assertTrue(top(host) instanceof ChatFragment);
    assertNotNull(row(top(host).requireView().findViewById(R.id.frg_base_market_pagination_dashboard_list), "Still interested?"));
    chat.onBackPressed();
    // Opening the conversation marks it read, so returning to the list hides the unread count.
    host.backFrom(chat); // read now: the list shows no unread count
    assertEquals(View.GONE, row(rows(host), TOYOTA).findViewById(R.id.tv_unread_messages).getVisibility());

    click(host, row(rows(host), TOYOTA).findViewById(R.id.iv_delete));
    assertNull(row(rows(host), TOYOTA));
    assertEquals(View.VISIBLE, list(host).requireView().findViewById(R.id.frg_base_market_pagination_dashboard_empty_container).getVisibility());
    // Deleting from the list also removes the conversation's messages on the server.
    assertEquals(0, conversation(1).size());
  }

  @Test
  public void theSellerAnswersTheBuyerWhoWroteLast() throws Exception {
    // The buyer writes last, so the conversation's last sender is the buyer and not the seller.
    StubServer.call("POST", "/stub/market/message", "{\"mobile\":\"" + AHMED + "\",\"advertId\":1,\"type\":\"ADVERTISEMENT\",\"text\":\"Last price?\"}");
    AppHost host = openMarket(YUSUF);
    navigate(host, R.id.menu_my_market_home_my_messages);
    click(host, row(rows(host), TOYOTA).findViewById(R.id.ll_root));
    Toolbar toolbar = top(host).requireView().findViewById(R.id.toolbar);
    // The subtitle shows the buyer's number even though the seller is logged in.
    assertEquals("+252631234567", toolbar.getSubtitle().toString()); // the other party, though the buyer sent last
    View v = top(host).requireView();
    RecyclerView messages = v.findViewById(R.id.frg_base_market_pagination_dashboard_list);
    assertEquals(1, messages.getAdapter().getItemViewType(2)); // the buyer's message on the left
    ((TextView) v.findViewById(R.id.chat_field_text)).setText("4300, final");
    click(host, v.findViewById(R.id.chat_field_send));
    runServices(host);
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 4);
    assertEquals(3, messages.getAdapter().getItemViewType(3));
    JsonObject last = conversation(1).get(3).getAsJsonObject();
    assertEquals("4300, final", last.get("text").getAsString());
    // The reply is stored with the seller's number as sender.
    assertEquals("+252632223333", last.get("sender").getAsString());
  }

  @Test
  public void notificationsListAndDeleteOne() throws Exception {
    AppHost host = openMarket(AHMED);
    navigate(host, R.id.menu_my_market_home_notification);
    // The server's notification text quotes the advert title.
    View approved = row(rows(host), "\"Two-room flat for rent\" was approved");
    assertNotNull(approved);
    click(host, approved.findViewById(R.id.ivDelete));
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    click(host, confirm.getButton(DialogInterface.BUTTON_POSITIVE));
    assertNull(row(rows(host), "was approved"));
    // After the confirmed delete the server holds no notifications for the user.
    assertEquals(0, market("notifications", "{}").getAsJsonObject("data").getAsJsonArray("items").size());
  }

  @Test
  public void theMessagePushRefreshesTheCountersAndItsNotificationOpensTheConversation() throws Exception {
    AppHost host = openMarket(AHMED);
    // Logging in stored the push token and a refresh flag in the app's GeneralAttribute table.
    assertEquals(ShadowFirebaseInstanceId.TOKEN, stored("FIREBASE_TOKEN")); // the device's push token, kept for dispatch
    assertEquals("1", stored("FIREBASE_TOKEN_REFRESH"));
    // With nothing unread, the sheet's titles carry no counts.
    assertEquals("Messages|Notifications", counters(host));
    sellerSays(AHMED, "Price is down to 4200");
    pushed("1");
    // The push scheduled a job that refreshes the counters; runJobs runs it, as Android would.
    runJobs(host); // the push asked the job scheduler for a refresh of the counters
    assertEquals("Messages (2)|Notifications (2)", counters(host));

    Notification n = shadowOf((NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(PushNotificationService.NOTIFICATION_ZENDARA);
    // The notification's PendingIntent holds a stack of intents; the last is the screen the tap
    // brings to the front.
    Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
    host.start(stack[stack.length - 1]); // the user taps it: my messages open on that conversation
    // Settling continues until the chat screen from the tapped notification is on top.
    host.settleUntil(() -> top(host) instanceof ChatFragment);
    assertNotNull(row(top(host).requireView().findViewById(R.id.frg_base_market_pagination_dashboard_list), "Price is down to 4200"));
    Activity chat = host.current();
    chat.onBackPressed();
    host.backFrom(chat);
    // The counter refresh that reading starts is a started service, so runServices runs it.
    runServices(host); // reading the conversation asked for a refresh of the counters
    // The messages count clears first, and the notifications count stays at two.
    host.settleUntil(() -> counters(host).startsWith("Messages|"));
    assertEquals("Messages|Notifications (2)", counters(host));
  }

  @Test
  public void editTheMarketProfileWithAnAvatar() throws Exception {
    AppHost host = openMarket(AHMED);
    // Tapping the sheet's header opens the market profile in the home's frame.
    click(host, openSheet(host).requireView().findViewById(R.id.dialog_home_header));
    View p = list(host).requireView();
    TextView name = p.findViewById(R.id.frg_profile_name);
    assertEquals("Ahmed Ali", name.getText().toString());
    assertEquals("Hargeisa", text(p, R.id.frg_profile_location_chooser));

    // A name of only spaces counts as blank: the field shows an error and the server keeps the old
    // name.
    name.setText("  ");
    save(host);
    assertNotNull(name.getError()); // a blank name is not sent
    assertEquals("Ahmed Ali", get("profile").get("name").getAsString());

    name.setText("Ahmed the Trader");
    click(host, p.findViewById(R.id.frg_profile_location_chooser));
    pickInDialog(host, "Burao");
    click(host, p.findViewById(R.id.ivProfilePicture));
    pick(host, uri(picture("me", 0xff8e24aa)));
    save(host);
    // The toast shows the save succeeded; the profile is then read back from the server.
    assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
    JsonObject profile = get("profile");
    assertEquals("Ahmed the Trader", profile.get("name").getAsString());
    assertEquals("Burao", profile.get("location").getAsString());
    try (Response avatar = new OkHttpClient().newCall(authorized(PROFILE_PICTURE).build()).execute()) {
      // A 200 for the avatar shows the picked picture was uploaded.
      assertEquals(200, avatar.code());
    }
  }

  @Test
  public void unsubscribeEndsTheSubscriptionAndTheDashboardAsksAgain() throws Exception {
    AppHost host = openMarket(AHMED);
    navigate(host, R.id.menu_my_market_home_unsubscribe);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    click(host, confirm.getButton(DialogInterface.BUTTON_POSITIVE));
    assertEquals("You have unsubscribed from Mobile Market.", ShadowToast.getTextOfLatestToast());
    // After unsubscribing the app returns to the main dashboard.
    assertTrue(host.current() instanceof MainActivity);

    // Tapping the market tile again now offers a subscription instead of opening the market.
    clickItem(host, host.current().findViewById(R.id.grid_recyclerView), 1);
    assertEquals("Please Subscribe to M-Market First", ShadowToast.getTextOfLatestToast());
    Dialog offer = ShadowDialog.getLatestDialog();
    assertTrue(offer.isShowing());
    assertEquals("Mobile Market", ((TextView) offer.findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void theMessageProviderKeepsAQueuePerAdvert() throws Exception {
    ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
    Uri seven = Uri.parse("content://com.zalvania.mymarket.messages.zendara/messages/7");
    AtomicInteger changes = new AtomicInteger();
    // The observer also watches paths under /messages/7, so the row Uris from the inserts notify
    // it too.
    r.registerContentObserver(seven, true, new ContentObserver(null) {
      @Override public void onChange(boolean self) { changes.incrementAndGet(); }
    });
    // Inserting into /messages/7 queues the message for advert 7; the inserted row's Uri is under
    // /messages/entity/.
    Uri hello = r.insert(seven, message("hello"));
    r.insert(seven, message("content://pictures/1"));
    r.insert(Uri.parse("content://com.zalvania.mymarket.messages.zendara/messages/8"), message("other"));
    // Runs any work waiting on the main looper before the checks and the observer count.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(hello.getPath().startsWith("/messages/entity/"));
    assertEquals(2, queued(7));
    assertEquals(1, queued(8));
    try (Cursor c = r.query(seven, null, "message=?", new String[] {"hello"}, null)) {
      assertEquals(1, c.getCount());
    }
    ContentValues sending = new ContentValues();
    sending.put("status", 1);
    // An update on /messages/7 changes only advert 7's two rows, and a selection narrows it
    // further.
    assertEquals(2, r.update(seven, sending, null, null)); // the rows of advert 7 only
    assertEquals(1, r.update(seven, sending, "message=?", new String[] {"hello"}));
    // Deleting by the row's own Uri removes that one message.
    assertEquals(1, r.delete(hello, null, null));
    assertEquals(1, queued(7));
    // Deleting by the advert's Uri removes its remaining row and leaves advert 8's queue alone.
    assertEquals(1, r.delete(seven, null, null));
    assertEquals(0, queued(7));
    assertEquals(1, queued(8));
    // At least three changes are counted; the exact number is not checked.
    assertTrue(changes.get() >= 3);
  }

  @Test
  public void theOperationProviderFindsARowByTheKeyInItsPath() throws Exception {
    ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
    Uri all = Uri.parse("content://com.zalvania.mymarket.operation.zendara/longoperation");
    // The key appended to the path works as a filter on operationKey.
    Uri publishing = Uri.withAppendedPath(all, "publishing");
    for (String key : new String[] {"publishing", "other"}) {
      ContentValues cv = new ContentValues();
      cv.put("operationKey", key);
      cv.put("token", "t-" + key);
      r.insert(all, cv);
    }
    try (Cursor c = r.query(publishing, new String[] {"token"}, null, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("t-publishing", c.getString(0));
    }
    ContentValues done = new ContentValues();
    done.put("finished", 4);
    // Update and delete through the keyed Uri touch only the "publishing" row, with or without a
    // matching selection.
    assertEquals(1, r.update(publishing, done, null, null));
    assertEquals(1, r.update(publishing, done, "operationKey=?", new String[] {"publishing"})); // as the publisher updates it
    assertEquals(1, r.delete(publishing, "token=?", new String[] {"t-publishing"}));
    try (Cursor c = r.query(all, null, null, null, null)) {
      assertEquals(1, c.getCount()); // "other" stays
    }
  }

  @Test
  public void aDatabaseOfAnOlderInstallUpgradesToTheCacheOfAFreshOne() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The database file is deleted first, so the test starts from the old version's schema, not
    // one an earlier test left.
    app.deleteDatabase("somnet.db");
    SQLiteDatabase old = app.openOrCreateDatabase("somnet.db", Context.MODE_PRIVATE, null);
    old.execSQL("CREATE TABLE Account(_id INTEGER PRIMARY KEY AUTOINCREMENT,account    VARCHAR(255) NOT NULL,active INTEGER DEFAULT 0)");
    // Version 2 with only an Account table, as an older install left the file; new Db then
    // upgrades it.
    old.setVersion(2); // the database as an install of version 2 left it
    old.close();
    Db db = new Db(app);
    ContentValues cv = new ContentValues();
    cv.put("account_id", 1);
    cv.put("dataAttribute", "balance");
    cv.put("data", "12.50");
    db.replace("AccountCache", null, cv);
    cv.put("data", "11.00");
    // The second replace leaves one row, as the assertion below checks.
    db.replace("AccountCache", null, cv); // replaces the cached balance
    try (Cursor c = db.select("SELECT data FROM AccountCache", null)) {
      assertEquals(1, c.getCount());
    }
    db.close();
  }

  // ---- helpers ----

  static final String PROFILE_PICTURE = "https://market.example/api/v1/web/api/market/profile/picture/load";

  /** Yusuf, the seller of advert 1, writes to the buyer (on his own phone, not this one). */
  static void sellerSays(String buyer, String text) throws Exception {
    // The message is posted as sent from the seller's number about advert 1 to the given buyer, so
    // it goes into conversation 1 without the app on this device sending it.
    StubServer.call("POST", "/stub/market/message", "{\"mobile\":\"" + YUSUF + "\",\"advertId\":1,\"type\":\"ADVERTISEMENT\",\"receiver\":\""
        + buyer + "\",\"text\":\"" + text + "\"}");
  }

  /** The push that tells of a new message in a conversation, as Firebase delivers it to the app's service. */
  static void pushed(String conversationId) {
    // The service is built and its onMessageReceived called directly, with the JSON payload under
    // "json" naming the conversation by id.
    Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(
        new RemoteMessage.Builder("market@gcm.googleapis.com").addData("json", "{\"action\":\"MY_MARKET_MESSAGE\","
            + "\"comment\":\"New message\",\"data\":{\"id\":\"" + conversationId + "\"}}").build());
  }

  /**
   * Android's part for the jobs the app scheduled: a JobService gets onStartJob; a JobIntentService does the work
   * enqueued for it (its own bare intent here) off the main thread.
   */
  static void runJobs(AppHost host) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    // Up to three rounds, since running a job can schedule another; stops once none is pending.
    for (int round = 0; round < 3 && !scheduler.getAllPendingJobs().isEmpty(); round++) {
      for (JobInfo job : scheduler.getAllPendingJobs()) {
        // Cancelled before the run so that a job the run schedules again shows up in the next
        // round.
        scheduler.cancel(job.getId());
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
        Service service = Robolectric.buildService(cls).create().get();
        if (service instanceof JobService) {
          ((JobService) service).onStartJob(null);
        } else {
          // onHandleWork is protected, so it is called by reflection on its own thread, which the
          // loop joins before going on.
          Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
          work.setAccessible(true);
          Thread t = new Thread(() -> {
            try {
              work.invoke(service, new Intent(app, cls));
            } catch (ReflectiveOperationException e) {
              // Reflection errors are rethrown unchecked, because a Runnable cannot throw checked
              // exceptions.
              throw new IllegalStateException(e);
            }
          });
          t.start();
          t.join();
        }
      }
      host.settle();
    }
  }

  /** The titles of the messages and notifications entries in the home's navigation sheet. */
  static String counters(AppHost host) {
    try {
      // Opens the navigation sheet each time, then dismisses it after reading, so later calls see
      // fresh titles.
      androidx.fragment.app.DialogFragment sheet = openSheet(host);
      NavigationView nav = sheet.requireView().findViewById(R.id.dialog_home_navigation);
      String s = nav.getMenu().findItem(R.id.menu_my_market_home_my_messages).getTitle() + "|"
          + nav.getMenu().findItem(R.id.menu_my_market_home_notification).getTitle();
      sheet.dismiss();
      host.settle();
      return s;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void save(AppHost host) throws Exception {
    Toolbar bar = home(host).requireView().findViewById(R.id.frg_my_market_home_app_bar);
    // Save is an item in the app bar's menu, triggered here as a tap on it would be.
    bar.getMenu().performIdentifierAction(R.id.menu_my_market_home_bottom_save, 0);
    host.settle();
  }

  static ContentValues message(String text) {
    ContentValues cv = new ContentValues();
    cv.put("message", text);
    return cv;
  }

  static int queued(int advertId) {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        Uri.parse("content://com.zalvania.mymarket.messages.zendara/messages/" + advertId), new String[] {"COUNT(*)"}, null, null, null)) {
      c.moveToFirst();
      return c.getInt(0);
    }
  }

  /** A value the app keeps in its own database's GeneralAttribute table. */
  static String stored(String key) {
    try (Db db = new Db(RuntimeEnvironment.getApplication());
        Cursor c = db.select("SELECT keyValue FROM GeneralAttribute WHERE keyfield=?", new String[] {key})) {
      // Returns null if the key was never stored.
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  /** The messages of a conversation on the server, oldest first, as the logged-in user reads them. */
  static JsonArray conversation(int id) throws Exception {
    // Reads one page of up to 50 messages.
    return market("message/conversation", "{\"conversationId\":" + id + ",\"pageSize\":50}").getAsJsonObject("data").getAsJsonArray("items");
  }

  static JsonObject get(String path) throws Exception {
    // A plain GET, unlike market's POST; returns the response's "data" object.
    try (Response res = new OkHttpClient().newCall(authorized("https://market-api.example/api/v1/web/api/market/" + path).build()).execute()) {
      return com.google.gson.JsonParser.parseString(res.body().string()).getAsJsonObject().getAsJsonObject("data");
    }
  }
}
