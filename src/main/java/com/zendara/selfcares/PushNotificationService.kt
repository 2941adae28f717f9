/*
 * Receives Firebase Cloud Messaging events and turns them into SendBird token registration and
 * local notifications. A new token is passed to SendBird for the current user, and it is cached in
 * the companion's pushToken only after SendBird accepts it. Incoming data messages are routed by
 * key. A "sendbird" entry becomes a chat notification that deep-links to the group chat screen for
 * its channel URL. A "json" entry is parsed for an action and a comment, which pick one of two
 * market notifications, each with its own back stack built by TaskStackBuilder. On Android O and
 * later the matching channel is created before each post.
 */
package com.zendara.selfcares

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.navigation.NavDeepLinkBuilder
import com.zalvania.mymarket.counter.CounterJobService
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jallania.corelib.ActivityFragmentJongler
import com.sendbird.android.SendBird
import com.zendara.selfcares.activity.MainActivity
import com.zendara.selfcares.fragment.DashboardFragment
import com.zendara.selfcares.sendBird.ChatWithAgentFragment
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

class PushNotificationService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.i(TAG, "onNewToken($token)")
        // The token is not stored here; it only reaches pushToken through the SendBird callback
        // below.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        // The callback runs asynchronously, and on any error it returns early, so pushToken keeps
        // its previous value (null if no registration has succeeded yet).
        SendBird.registerPushTokenForCurrentUser(token) { status, e ->
            if (e != null) { // Error!
                return@registerPushTokenForCurrentUser
            }

            // The token is held in the companion object, so it is shared by every instance of this
            // service.
            pushToken.set(token)
        }
    }

    /**
     * The two data keys are checked independently, so a message carrying both "sendbird" and
     * "json" posts two notifications.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // If the application is in the foreground handle both data and notification messages here.
        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated. See sendNotification method below.
        super.onMessageReceived(remoteMessage)

        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "From: " + remoteMessage.data)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            remoteMessage.data["sendbird"]?.also {
                // The "sendbird" value is a JSON string whose nested "channel" object supplies the
                // channel_url used as the deep-link target.
                val jo = JSONObject(it)
                val channel = jo["channel"] as JSONObject

                val channelUrl = channel["channel_url"] as String

                // The body comes from the separate "message" data key and may be null, which
                // leaves the notification without text.
                sendNotification(this, remoteMessage.data["message"], channelUrl)
            }

            remoteMessage.data["json"]?.also {
                handleNotification(it)
            }
        }
    }

    private fun sendNotification(context: Context, messageBody: String?, channelUrl: String) {
        val pendingIntent: PendingIntent

        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "CHANNEL_ID",
                "CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The PendingIntent opens MainActivity and navigates the mobile_navigation graph to
        // groupChatFragment, with the bundle below as its arguments.
        val deepLinkBuilder = NavDeepLinkBuilder(context)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.navigation.mobile_navigation)
                .setDestination(R.id.groupChatFragment)

        val bundle = Bundle()
        // The channel URL travels under ChatWithAgentFragment's key so that the chat destination
        // can open the right channel.
        bundle.putString(ChatWithAgentFragment.EXTRA_GROUP_CHANNEL_URL, channelUrl)
        pendingIntent = deepLinkBuilder
                .setArguments(bundle)
                .createPendingIntent()

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Sound and PRIORITY_MAX affect only pre-O devices. From O on, the HIGH importance of the
        // channel created above governs.
        val noBuilder = NotificationCompat.Builder(context, "CHANNEL_ID")
            .setSmallIcon(R.mipmap.ic_logo)
            .setColor(Color.parseColor("#7469C4"))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_logo
                )
            )
            .setContentTitle(context.resources.getString(R.string.app_name))
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
        noBuilder.setContentText(messageBody)

        val notification = noBuilder.build()
        // The fixed id 0 means each chat message replaces the previous chat notification. Because
        // it differs from NOTIFICATION_ZENDARA, chat and market notifications never replace each
        // other.
        notificationManager.notify(0 /* ID of notification */, notification)
    }

    /**
     * JSONObject.isNull is true for both a missing and an explicit null "comment", and either one
     * ends handling silently. A missing action becomes "" via optString and matches no branch. A
     * missing "data" or "id" throws JSONException, which is caught below, so no notification is
     * shown.
     */
    private fun handleNotification(jsonData: String) {
        try {
            val obj = JSONObject(jsonData)
            val action = obj.optString("action")
            if (obj.isNull("comment")) {
                return
            }
            val comment = obj.getString("comment")


            // For example,
            // {"action":"ADVERTISEMENT_APPROVEMENT","comment":"Approved","data":{"id":5,"type":"ADVERTISEMENT"}}
            // goes to the advert notification with the whole data object.
            if (BUY_REQUESTS_APPROVEMENT == action || ADVERTISEMENT_APPROVEMENT == action) {
                val data = obj.getJSONObject("data")
                showMyMarketNotificationAdvert(comment, data)
                return
            }
            // MY_MARKET_MESSAGE needs only data.id, read as a string, for the market home screen.
            if (ACTION_MY_MARKET == action) {
                val data = obj.getJSONObject("data")
                val id = data.getString("id")
                showMyMarketNotification(comment, id)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showMyMarketNotification(comment: String, id: String) {
        val c = this
        CounterJobService.startRefresh(c)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelDescription = getString(R.string.my_market)
        prepareNotifChannel(
            notificationManager,
            "telesomm-my-market-myMarketNotification",
            channelDescription
        )
        val builder =
            NotificationCompat.Builder(c, "telesomm-my-market-myMarketNotification")
        // dashboard
        val first = Intent(c, ActivityFragmentJongler::class.java)
        // The extra passes DashboardFragment's class name to the ActivityFragmentJongler intent,
        // which is the bottom of the back stack.
        first.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS, DashboardFragment::class.java.name)
        first.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        val buySellIntent = Intent(c, MyMarketHomeActivity::class.java)
        buySellIntent.putExtra("KEY_ID", id)
        // Intents are stacked in order: the dashboard first, then the market home on top. Back
        // from the market therefore lands on the dashboard.
        val stackBuilder = TaskStackBuilder.create(c)
        stackBuilder.addNextIntentWithParentStack(first)
        stackBuilder.addNextIntentWithParentStack(buySellIntent)
        builder.setSmallIcon(R.mipmap.ic_logo)
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent keeps
        // its identity but gets this call's extras, including the new KEY_ID.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setContentTitle(getString(R.string.my_market))
        builder.setContentText(comment)
        builder.setAutoCancel(true)
        // Both market notifications share NOTIFICATION_ZENDARA, so each new one replaces whichever
        // is showing.
        notificationManager.notify(NOTIFICATION_ZENDARA, builder.build())
        // After posting, a broadcast with action "MESSAGE_RECEIVER" carries the same id to any
        // receiver registered for that action.
        val intent = Intent()
        intent.action = "MESSAGE_RECEIVER"
        intent.putExtra("KEY_ID", id)
        sendBroadcast(intent)
    }

    private fun showMyMarketNotificationAdvert(comment: String, data: JSONObject) {
        val c = this
        CounterJobService.startRefresh(c)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelDescription = getString(R.string.my_market)
        prepareNotifChannel(
            notificationManager,
            "zendara-my-market-AdvertNotification",
            channelDescription
        )
        val builder =
            NotificationCompat.Builder(c, "zendara-my-market-AdvertNotification")

        // marketplace
        val buySellIntent = Intent(c, MyMarketHomeActivity::class.java)

       // notification
        val args = Bundle()
        val model = AdvertModel()
        // optInt yields 0 when "id" is absent. A type of "ADVERTISEMENT" sets mMode 1, and any
        // other value, including a missing type, sets 2.
        model.id = data.optInt("id")
        if (data.optString("type") == "ADVERTISEMENT") {
            model.mMode = 1
        } else {
            model.mMode = 2
        }
        args.putParcelable("ADVERT", model)
        // openFragment returns an Intent for ViewAdvertFragment with the parcelled AdvertModel. It
        // is stacked above the market home, so Back returns there.
        val notificationIntent = ActivityFragmentJongler.openFragment(c, ViewAdvertFragment::class.java, args)
        val stackBuilder = TaskStackBuilder.create(c)
        stackBuilder.addNextIntentWithParentStack(buySellIntent)
        stackBuilder.addNextIntentWithParentStack(notificationIntent)
        builder.setSmallIcon(R.mipmap.ic_logo)
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so
        // only the newest advert notification keeps a working tap target.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT))
        builder.setContentTitle(getString(R.string.my_market))
        builder.setContentText(comment)
        builder.setAutoCancel(true)
        notificationManager.notify(NOTIFICATION_ZENDARA, builder.build())
    }

    /**
     * The channel is created only when none exists with this id, so a later change of title or
     * importance is not applied to an existing channel. A null manager skips creation entirely.
     */
    private fun prepareNotifChannel(
        notificationManager: NotificationManager?,
        channelId: String,
        channelTitle: String
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val existingChannel = notificationManager?.getNotificationChannel(channelId)
            if (existingChannel == null) {
                val channel = NotificationChannel(
                    channelId,
                    channelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }

    companion object {
        var TOKEN_REFRESH = "FIREBASE_TOKEN_REFRESH"
        val TOKEN = "FIREBASE_TOKEN"

        private const val TAG = "MyFirebaseMsgService"
        /**
         * Both market notification paths post under this id.
         */
        const val NOTIFICATION_ZENDARA = 9876
        private const val BUY_REQUESTS_APPROVEMENT = "BUY_REQUEST_APPROVEMENT"
        private const val ADVERTISEMENT_APPROVEMENT = "ADVERTISEMENT_APPROVEMENT"

        private const val ACTION_MY_MARKET = "MY_MARKET_MESSAGE"

        /**
         * Holds the last token that SendBird accepted, and stays null until a registration
         * succeeds.
         */
        private val pushToken = AtomicReference<String>()
    }
}
