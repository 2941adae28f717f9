package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.RemoteMessage;
import com.jallania.corelib.ActivityFragmentJongler;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.desk.android.SendBirdDesk;
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel;
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity;
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment;
import com.zendara.selfcares.PushNotificationService;
import com.zendara.selfcares.R;
import com.zendara.selfcares.WhatsAppSupport;
import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.ShadowFirebaseInstanceId;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.sendBird.ChatWithAgentFragment;
import com.zendara.selfcares.sendBird.GroupChatFragment;
import com.zendara.selfcares.sendBird.SendEmailSendBirdFragment;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat with an agent, the WhatsApp-support screen and e-mail, the Desk calls, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class SupportChatJobsTest {
  /**
   * The chat user id under which the logged-in customer appears on the stub server; tests query
   * its channels and push token by this id.
   */
  private static final String ME = "Customer_mobile_+252631234567_id_1";

  @Before
  public void seed() throws Exception {
    // Each test starts from the seeded agents and no channels; without the reset a channel or a
    // disconnect from one test would leak into the next.
    StubServer.reset();
  }

  @Test
  public void startANewChatWithTheOnlineAgents() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    Fragment list = openSupport(host);
    // The logged-in chat user gets its push token registered in the background, so the test waits
    // for it.
    host.settleUntil(() -> token().contains(ShadowFirebaseInstanceId.TOKEN));
    assertTrue(token().contains(ShadowFirebaseInstanceId.TOKEN));   // the chat user's push token
    // The floating button opens a dialog with a chat choice and a support-list choice.
    list.requireView().findViewById(R.id.fab_group_channel_list).performClick();
    fault("sendbird/users");   // the agent list fails once, then loads on Retry
    ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
    // retry checks that the error dialog shows alone, then taps Retry, which loads the list this
    // time.
    retry(host, "Can't get agent list.");
    host.settleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.start_chat) != null);
    Dialog start = ShadowDialog.getLatestDialog();
    // An empty query is rejected with a toast before any server call.
    start.findViewById(R.id.start_chat).performClick();
    assertEquals("Please Enter Your Query", ShadowToast.getTextOfLatestToast());
    ((TextView) start.findViewById(R.id.chat_title)).setText("My bundle is not working");
    // Starting the chat fetches the agent list again, so a second fault makes that step fail once
    // as well.
    fault("sendbird/users");
    start.findViewById(R.id.start_chat).performClick();
    retry(host, "Can't get agent list.");
    host.settleUntil(() -> "New Chat Created!".equals(ShadowToast.getTextOfLatestToast()));

    View row = row(list.requireView().findViewById(R.id.mRecyclerView), 0);
    assertEquals("My bundle is not working", text(row, R.id.text_group_channel_list_topic));
    // Three members: the customer plus the two agents who are online.
    assertEquals("3", text(row, R.id.text_group_channel_list_member_count));
    String channels = StubServer.call("GET", "/sendbird/users/" + ME + "/channels?limit=10", null);
    assertTrue(channels, channels.contains("\"operators\":[\"agent_amina\",\"agent_faisal\"]"));
    // The offline seeded agent is left out of the channel entirely.
    assertFalse(channels.contains("agent_nimco"));   // offline: not in the chat
  }

  @Test
  public void talkWithTheAgentInTheGroupChat() throws Exception {
    String url = seedChannel();
    agentSays(url, "Hello, how can I help?");
    AppHost host = AppHost.logIn("0631234567");
    Fragment list = openSupport(host);
    RecyclerView channels = list.requireView().findViewById(R.id.mRecyclerView);
    // The list loads from the server, so one channel appears only after settling.
    host.settleUntil(() -> channels.getAdapter().getItemCount() == 1);
    agentSays(url, "Are you there?");               // arrives while the list is open
    // The unread count rises to 2 on the open list, which shows it is live and not only loaded
    // once.
    host.settleUntil(() -> "2".equals(text(row(channels, 0), R.id.text_group_channel_list_unread_count)));
    assertEquals("Are you there?", text(row(channels, 0), R.id.text_group_channel_list_message));

    row(channels, 0).performClick();
    host.settle();
    // shown returns the fragment that the nav host is currently showing.
    Fragment chat = shown(host.current());
    assertTrue(chat instanceof GroupChatFragment);
    RecyclerView messages = chat.requireView().findViewById(R.id.chat_recycler);
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 2);
    assertEquals("Hello, how can I help?", text(row(messages, 0), R.id.chat_text));
    // The sender is shown by display name, not by user id.
    assertEquals("Amina Yusuf", text(row(messages, 0), R.id.chat_sender));

    ((TextView) chat.requireView().findViewById(R.id.chat_message_edit)).setText("My data bundle stopped");
    chat.requireView().findViewById(R.id.chat_send_btn).performClick();
    // The sent message joins the two received, giving 3 rows.
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 3);
    agentSays(url, "I have renewed it for you");   // the agent's reply, while the chat is open
    // A reply delivered while the chat is open is appended live as the fourth row.
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 4);
    assertEquals("I have renewed it for you", text(row(messages, 3), R.id.chat_text));

    String stored = StubServer.call("GET", "/sendbird/channels/" + url + "/messages?limit=10", null);
    // (?s) lets .* span newlines, so the pattern checks that all three messages are stored in this
    // order.
    assertTrue(stored, stored.matches("(?s).*Are you there\\?.*My data bundle stopped.*I have renewed it.*"));
    String mine = StubServer.call("GET", "/sendbird/channels/" + url + "?user_id=" + ME, null);
    // Opening the chat marked everything read for this user on the server.
    assertTrue(mine, mine.contains("\"unread_message_count\":0"));
  }

  @Test
  public void whatsAppSupportListsTheOnlineAgentsOnly() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    Fragment list = openSupport(host);
    // Both faults are armed before the tap, so the screen hits the connect failure first and the
    // agent-list failure after its retry.
    fault("sendbird/users/" + ME + "/connect");   // its connect fails once, then its agent list once
    fault("sendbird/users");
    list.requireView().findViewById(R.id.fab_group_channel_list).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.wpChat).performClick();
    host.settle();
    Fragment wp = shown(host.current());
    assertTrue(wp instanceof WhatsAppSupport);
    RecyclerView agents = wp.requireView().findViewById(R.id.recyclerView);
    // The connect error comes first, with its own message.
    retry(host, "Can't Connect To SendBird.");
    assertEquals(0, agents.getAdapter().getItemCount());   // no agent list without a connection
    retry(host, "Can't get agent list.");
    host.settleUntil(() -> agents.getAdapter().getItemCount() > 0);
    // Two agents: only those online are listed, the offline seeded one is not.
    assertEquals(2, agents.getAdapter().getItemCount());
    assertEquals("Amina Yusuf", text(row(agents, 0), R.id.agent_name));
    assertEquals("Faisal Ahmed", text(row(agents, 1), R.id.agent_name));
  }

  @Test
  public void noAgentOnlineOffersAnEmailToSupport() throws Exception {
    // Disconnecting both online agents leaves no agent online, which makes the chat choice offer
    // e-mail instead.
    StubServer.call("POST", "/sendbird/users/agent_amina/disconnect", "{}");
    StubServer.call("POST", "/sendbird/users/agent_faisal/disconnect", "{}");
    AppHost host = AppHost.logIn("0631234567");
    Fragment list = openSupport(host);
    list.requireView().findViewById(R.id.fab_group_channel_list).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
    // Waits until the latest dialog is an AlertDialog whose positive button exists, so it can be
    // read and clicked.
    host.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE) != null);
    AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Send Email", offline.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    offline.getButton(Dialog.BUTTON_POSITIVE).performClick();
    host.settle();
    Fragment mail = shown(host.current());
    assertTrue(mail instanceof SendEmailSendBirdFragment);

    View v = mail.requireView();
    v.findViewById(R.id.submit_btn).performClick();
    // With both fields empty, the e-mail is checked first.
    assertEquals("Please Enter Your Email", ShadowToast.getTextOfLatestToast());
    ((TextView) v.findViewById(R.id.edit_email)).setText("ahmed@mail.example");
    v.findViewById(R.id.submit_btn).performClick();
    // With the e-mail filled, the message is checked next.
    assertEquals("Please Enter Your Message", ShadowToast.getTextOfLatestToast());
    ((TextView) v.findViewById(R.id.edit_message)).setText("Please call me back about my bundle");
    v.findViewById(R.id.submit_btn).performClick();
    // startsWith leaves the rest of the success text free to vary.
    host.settleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Your message has been sent"));
  }

  @Test
  public void turningTheDeviceWhileTheChatLoads() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    turnWhileLoading(host, row(host.current().findViewById(R.id.grid_recyclerView), 6));   // the connect answers late
    // After the turn, the fragment is fetched again from the recreated activity, since the old
    // view is gone.
    shown(host.current()).requireView().findViewById(R.id.fab_group_channel_list).performClick();
    turnWhileLoading(host, ShadowDialog.getLatestDialog().findViewById(R.id.chat));   // the agent list answers late
    shown(host.current()).requireView().findViewById(R.id.fab_group_channel_list).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
    host.settleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.start_chat) != null);
    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_title)).setText("My bundle is not working");
    turnWhileLoading(host, ShadowDialog.getLatestDialog().findViewById(R.id.start_chat));   // the new chat answers late

    // With both agents offline, the support list later comes back empty and the e-mail offer
    // appears.
    StubServer.call("POST", "/sendbird/users/agent_amina/disconnect", "{}");
    StubServer.call("POST", "/sendbird/users/agent_faisal/disconnect", "{}");
    shown(host.current()).requireView().findViewById(R.id.fab_group_channel_list).performClick();
    turnWhileLoading(host, ShadowDialog.getLatestDialog().findViewById(R.id.wpChat));   // WhatsApp support's agents answer late
    // The screen reached before the turn is still shown after it.
    assertTrue(shown(host.current()) instanceof WhatsAppSupport);
    host.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE) != null);
    // The e-mail offer still comes up in the recreated activity once the delayed agent list
    // arrives.
    assertEquals("Send Email", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
  }

  @Test
  public void deskCallsWorkAgainstTheDeskEndpoints() throws Exception {
    AppHost host = AppHost.launch();   // App.onCreate has run SendBird.init and SendBirdDesk.init
    // A channel whose custom_type marks it as a Desk ticket, for isDeskChannel below.
    StubServer.call("POST", "/sendbird/channels", "{\"name\":\"Ticket 1\",\"channel_url\":\"desk_1\","
        + "\"custom_type\":\"SENDBIRD_DESK_CHANNEL_CUSTOM_TYPE\",\"user_ids\":[\"agent_amina\"]}");
    String plain = seedChannel();
    // r holds what each callback delivers: the user, the custom-fields result, the authentication
    // result and a channel.
    Object[] r = new Object[4];
    // Desk calls need a connected SendBird user first.
    SendBird.connect(ME, (u, e) -> r[0] = u);
    host.settleUntil(() -> r[0] != null);
    SendBirdDesk.setCustomerCustomFields(Map.of("plan", "prepaid"), e -> r[1] = e);   // no desk token yet
    SendBirdDesk.authenticate(ME, "", e -> r[2] = e == null ? "ok" : e);
    host.settleUntil(() -> r[1] != null && r[2] != null);
    // The first custom-fields call fails with 401, since Desk has not yet authenticated.
    assertEquals(401, ((SendBirdException) r[1]).getCode());
    assertEquals("ok", r[2]);
    // Clearing r[1] lets the next wait see the second callback rather than the stored error.
    r[1] = null;
    SendBirdDesk.setCustomerCustomFields(Map.of("plan", "prepaid"), e -> r[1] = e == null ? "ok" : e);
    GroupChannel.getChannel("desk_1", (c, e) -> r[3] = c);
    host.settleUntil(() -> r[1] != null && r[3] != null);
    assertEquals("ok", r[1]);
    // The ticket channel counts as a Desk channel because of its custom type.
    assertTrue(SendBirdDesk.isDeskChannel((GroupChannel) r[3]));
    r[3] = null;
    GroupChannel.getChannel(plain, (c, e) -> r[3] = c);
    host.settleUntil(() -> r[3] != null);
    // A plain support channel without that custom type does not count as a Desk channel.
    assertFalse(SendBirdDesk.isDeskChannel((GroupChannel) r[3]));
  }

  @Test
  public void chatPushOpensTheGroupChatOfItsChannel() throws Exception {
    String url = seedChannel();
    agentSays(url, "Your ticket is solved");
    AppHost host = AppHost.logIn("0631234567");
    // The service is built and created directly, without a real push delivery.
    PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
    service.onMessageReceived(new RemoteMessage.Builder("sendbird@gcm.googleapis.com")
        .addData("message", "Amina: Your ticket is solved")
        .addData("sendbird", "{\"channel\":{\"channel_url\":\"" + url + "\"}}").build());
    // The chat push is posted as notification id 0, with the payload's message as its text.
    Notification n = shadowOf(notifications()).getNotification(0);
    assertEquals("Amina: Your ticket is solved", shadowOf(n).getContentText().toString());
    // lastIntent takes the final intent the notification's PendingIntent would start, which opens
    // MainActivity.
    Intent open = lastIntent(n);
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

    // Starting the app with that intent must open the chat of the channel named in the payload.
    host.start(open);
    host.settle();
    Fragment chat = shown(host.current());
    assertTrue(chat instanceof GroupChatFragment);
    RecyclerView messages = chat.requireView().findViewById(R.id.chat_recycler);
    // The chat loads its history from the server, so it waits for the one seeded message.
    host.settleUntil(() -> messages.getAdapter().getItemCount() == 1);
    assertEquals("Your ticket is solved", text(row(messages, 0), R.id.chat_text));

    // a chat payload without channel_url: the service throws and posts nothing
    notifications().cancelAll();
    Exception thrown = null;
    try {
      service.onMessageReceived(new RemoteMessage.Builder("sendbird@gcm.googleapis.com")
          .addData("message", "x").addData("sendbird", "{\"channel\":{}}").build());
    } catch (Exception e) {
      thrown = e;
    }
    // String.valueOf shows what was thrown, or null, in the failure message; a JSONException
    // escapes because channel_url is missing.
    assertTrue(String.valueOf(thrown), thrown instanceof org.json.JSONException);
    // The failed payload posts nothing.
    assertEquals(0, shadowOf(notifications()).size());
  }

  @Test
  public void marketPushesOpenTheMessagesOrTheAdvert() throws Exception {
    // No login: market pushes are handled without a logged-in session.
    AppHost.launch();
    PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
    service.onMessageReceived(market("{\"action\":\"MY_MARKET_MESSAGE\",\"comment\":\"New message on your advert\",\"data\":{\"id\":\"42\"}}"));
    // Market pushes are posted under the NOTIFICATION_ZENDARA id, so each new one replaces the
    // previous.
    Notification n = shadowOf(notifications()).getNotification(PushNotificationService.NOTIFICATION_ZENDARA);
    assertEquals("New message on your advert", shadowOf(n).getContentText().toString());
    Intent open = lastIntent(n);
    assertEquals(MyMarketHomeActivity.class.getName(), open.getComponent().getClassName());
    // The id from the payload's data is passed on as KEY_ID.
    assertEquals("42", open.getStringExtra("KEY_ID"));
    Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    // A market message also sends a MESSAGE_RECEIVER broadcast, apart from the notification.
    assertEquals("MESSAGE_RECEIVER", broadcast.getAction());

    service.onMessageReceived(market("{\"action\":\"ADVERTISEMENT_APPROVEMENT\",\"comment\":\"Your advert is approved\",\"data\":{\"id\":7,\"type\":\"ADVERTISEMENT\"}}"));
    n = shadowOf(notifications()).getNotification(PushNotificationService.NOTIFICATION_ZENDARA);
    assertEquals("Your advert is approved", shadowOf(n).getContentText().toString());
    // advertOf checks that the intent opens ViewAdvertFragment and unpacks its advert argument.
    AdvertModel advert = advertOf(lastIntent(n));
    assertEquals(7, advert.getId());
    // Type ADVERTISEMENT maps to mode 1.
    assertEquals(1, advert.getMMode());
    service.onMessageReceived(market("{\"action\":\"BUY_REQUEST_APPROVEMENT\",\"comment\":\"Your request is approved\",\"data\":{\"id\":8,\"type\":\"BUY_REQUEST\"}}"));
    advert = advertOf(lastIntent(shadowOf(notifications()).getNotification(PushNotificationService.NOTIFICATION_ZENDARA)));
    assertEquals(8, advert.getId());
    // Type BUY_REQUEST maps to mode 2.
    assertEquals(2, advert.getMMode());

    // no comment, an unknown action, a payload that isn't JSON: nothing is posted
    notifications().cancelAll();
    service.onMessageReceived(market("{\"action\":\"MY_MARKET_MESSAGE\",\"data\":{\"id\":\"43\"}}"));
    service.onMessageReceived(market("{\"action\":\"SOMETHING_ELSE\",\"comment\":\"x\",\"data\":{}}"));
    service.onMessageReceived(market("not json"));
    // All three bad payloads are dropped without a notification and without an exception escaping.
    assertEquals(0, shadowOf(notifications()).size());
  }

  @Test
  public void newTokenIsRegisteredForTheConnectedUser() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    openSupport(host);   // the chat screen keeps the user connected
    PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
    // A new token is sent to the server for the user who is connected now.
    service.onNewToken("fcm-token-1");
    host.settleUntil(() -> token().contains("fcm-token-1"));
    assertTrue(token().contains("fcm-token-1"));
  }

  /** The next call of the SendBird stand-in to that path of the stub server answers an error, once. */
  private static void fault(String path) throws Exception {
    // Posts to the stub server's control endpoint, which arms a single 500 answer for that path.
    StubServer.call("POST", "/stub/market/fault", "{\"path\":\"" + path + "\",\"errorCode\":500}");
  }

  /** The retry dialog with that message shows, the loader does not; the user taps Retry. */
  private static void retry(AppHost host, String message) throws Exception {
    // Waits until an AlertDialog is the latest dialog and is showing.
    host.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    // Exactly one dialog is showing, so the loading dialog must already be dismissed when the
    // error dialog appears.
    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    // Retry starts the failed step again; the armed fault is used up, so it succeeds.
    d.getButton(Dialog.BUTTON_POSITIVE).performClick();
  }

  /**
   * The user taps the view and turns the device before the chat answers: the stand-in's worker is held (a connect
   * waiting on SendBird's lock goes first) until the screen has been recreated.
   */
  private static void turnWhileLoading(AppHost host, View tap) throws Exception {
    synchronized (SendBird.class) {
      // This connect is queued first, so it waits on the lock ahead of the call the tap starts.
      SendBird.connect(ME, null);
      tap.performClick();
      // Idling the main looper runs the tap's work on the main thread, so the request is sent
      // before the turn.
      shadowOf(Looper.getMainLooper()).idle();
      // Recreating while the answer is held means it can only arrive after the new activity
      // exists.
      host.recreate();
    }
    // Leaving the block releases the lock; settling lets the delayed answers reach the recreated
    // screen.
    host.settle();
  }

  private static String token() {
    try {
      // Returns the raw body the server holds for this user's push token; callers search it with
      // contains.
      return StubServer.call("GET", "/sendbird/users/" + ME + "/push_token", null);
    } catch (java.io.IOException e) {
      // Checked exceptions cannot leave the lambdas given to settleUntil, so the IOException is
      // rethrown unchecked.
      throw new java.io.UncheckedIOException(e);
    }
  }

  private static RemoteMessage market(String json) {
    // Market pushes carry their whole payload as a string under the "json" key.
    return new RemoteMessage.Builder("market@gcm.googleapis.com").addData("json", json).build();
  }

  private static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static Intent lastIntent(Notification n) {
    Intent[] all = shadowOf(n.contentIntent).getSavedIntents();
    // The PendingIntent may hold several intents; the last is the screen the notification opens.
    return all[all.length - 1];
  }

  private static AdvertModel advertOf(Intent open) {
    assertEquals(ActivityFragmentJongler.class.getName(), open.getComponent().getClassName());
    assertEquals(ViewAdvertFragment.class.getName(), open.getStringExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS));
    Bundle args = open.getBundleExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_ARGUMENTS);
    // Setting the class loader lets the bundle rebuild AdvertModel; getParcelable would fail
    // without it.
    args.setClassLoader(AdvertModel.class.getClassLoader());
    return args.getParcelable("ADVERT");
  }

  /** A chat of the user with agent_amina, made on the server as the agent's side would. */
  private static String seedChannel() throws Exception {
    // Connecting once and then disconnecting makes ME known to the stub server without leaving it
    // connected, ahead of the channel that lists it as a member.
    StubServer.call("POST", "/sendbird/users/" + ME + "/connect", "{}");
    StubServer.call("POST", "/sendbird/users/" + ME + "/disconnect", "{}");
    StubServer.call("POST", "/sendbird/channels", "{\"name\":\"Bundle help\",\"channel_url\":\"support_1\","
        + "\"user_ids\":[\"" + ME + "\",\"agent_amina\"],\"operator_ids\":[\"agent_amina\"]}");
    // The channel URL is fixed, so tests use it to address the channel's messages.
    return "support_1";
  }

  private static void agentSays(String url, String text) throws Exception {
    // Posts the message as the agent, the way the agent's side would send it.
    StubServer.call("POST", "/sendbird/channels/" + url + "/messages", "{\"user_id\":\"agent_amina\",\"message\":\"" + text + "\"}");
  }

  /** The dashboard's "Online Support" tile, as the user taps it. */
  private static Fragment openSupport(AppHost host) throws Exception {
    Activity a = host.current();
    // The support tile is child 6 of the dashboard grid.
    row(a.findViewById(R.id.grid_recyclerView), 6).performClick();
    host.settle();
    Fragment f = shown(host.current());
    // describe gives the failure message some context if another screen is shown.
    assertTrue(host.describe(), f instanceof ChatWithAgentFragment);
    return f;
  }

  static Fragment shown(Activity a) {
    Fragment nav = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    // The primary navigation fragment of the nav host's child manager is the screen currently
    // shown.
    return nav.getChildFragmentManager().getPrimaryNavigationFragment();
  }

  static View row(RecyclerView list, int position) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    // Measuring and laying out at 1080 by 4000 creates view holders for every row that fits, so
    // the lookup below finds them.
    list.layout(0, 0, 1080, 4000);
    // The lookup returns null for a position that has no laid-out row, which ends in a
    // NullPointerException.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  static String text(View v, int id) {
    // Throws ClassCastException unless the view with that id is a TextView.
    return ((TextView) v.findViewById(id)).getText().toString();
  }
}
