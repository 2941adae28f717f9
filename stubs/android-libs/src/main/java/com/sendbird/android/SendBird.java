/* Stand-in for the SendBird Chat SDK v3 (not served here): SendBird, the connection of the current user to the chat
   state of the stub server, push tokens, channel handlers and the application user list. While a user is connected and
   a channel handler is registered, a background thread polls the server's events endpoint and hands every message that
   someone else posted into one of the user's channels to the handlers on the main thread. */
package com.sendbird.android;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBird {
    private static final long POLL_MILLIS = 500;

    private static volatile String appId;
    private static volatile User currentUser;
    private static final Map<String, ChannelHandler> HANDLERS = new LinkedHashMap<>();
    private static int pollGeneration;
    private static boolean polling;

    private SendBird() {}

    public enum PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }

    public interface ConnectHandler { void onConnected(User user, SendBirdException e); }

    public interface DisconnectHandler { void onDisconnected(); }

    public interface RegisterPushTokenWithStatusHandler { void onRegistered(PushTokenRegistrationStatus status, SendBirdException e); }

    public interface UnregisterPushTokenHandler { void onUnregistered(SendBirdException e); }

    public interface UserInfoUpdateHandler { void onUpdated(SendBirdException e); }

    /** Receives the events of the current user's channels (on the main thread). */
    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        /** Called after the messages of a poll, with the channel's new last message and unread count. */
        public void onChannelChanged(BaseChannel channel) {}

        /** Never called: the stub server keeps no typing state. */
        public void onTypingStatusUpdated(GroupChannel channel) {}
    }

    public static void init(String appId, Context context) {
        SendBird.appId = appId;
    }

    /** Null until init. */
    public static String getApplicationId() {
        return appId;
    }

    /** Null while no user is connected. */
    public static User getCurrentUser() {
        return currentUser;
    }

    static User requireUser() throws SendBirdException {
        User u = currentUser;
        if (u == null) throw new SendBirdException("Connection is required.", 800101);
        return u;
    }

    /** Registers the user on the server (created if new) and marks it ONLINE. */
    public static void connect(String userId, ConnectHandler handler) {
        Api.async(() -> {
            User u = new User(Api.send("POST", Api.url("users", userId, "connect"), new JsonObject()));
            currentUser = u;
            updatePolling();
            return u;
        }, handler == null ? null : handler::onConnected);
    }

    /** Marks the current user OFFLINE on the server and forgets it. */
    public static void disconnect(DisconnectHandler handler) {
        Api.<Void>async(() -> {
            User u = currentUser;
            currentUser = null;
            updatePolling();
            if (u != null) Api.send("POST", Api.url("users", u.getUserId(), "disconnect"), new JsonObject());
            return null;
        }, (r, e) -> {
            if (handler != null) handler.onDisconnected();
        });
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        Api.async(() -> {
            User u = requireUser();
            if (token == null || token.isEmpty()) throw new SendBirdException("Invalid parameter.", 800110);
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            return PushTokenRegistrationStatus.valueOf(Api.str(Api.send("POST", Api.url("users", u.getUserId(), "push_token"), body), "status"));
        }, (status, e) -> {
            if (handler != null) handler.onRegistered(e != null ? PushTokenRegistrationStatus.ERROR : status, e);
        });
    }

    public static void unregisterPushTokenForCurrentUser(String token, UnregisterPushTokenHandler handler) {
        Api.<Void>async(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            Api.send("DELETE", Api.url("users", requireUser().getUserId(), "push_token"), body);
            return null;
        }, (r, e) -> {
            if (handler != null) handler.onUnregistered(e);
        });
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        Api.<Void>async(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("nickname", nickname);
            body.addProperty("profile_url", profileUrl);
            currentUser = new User(Api.send("PUT", Api.url("users", requireUser().getUserId()), body));
            return null;
        }, (r, e) -> {
            if (handler != null) handler.onUpdated(e);
        });
    }

    public static ApplicationUserListQuery createApplicationUserListQuery() {
        return new ApplicationUserListQuery();
    }

    /** A handler added again under the same id replaces the earlier one. */
    public static void addChannelHandler(String id, ChannelHandler handler) {
        synchronized (SendBird.class) {
            HANDLERS.put(id, handler);
        }
        updatePolling();
    }

    public static void removeChannelHandler(String id) {
        synchronized (SendBird.class) {
            HANDLERS.remove(id);
        }
        updatePolling();
    }

    /** Starts the event poller while a user is connected and a handler is registered, and stops it otherwise. */
    private static synchronized void updatePolling() {
        boolean wanted = currentUser != null && !HANDLERS.isEmpty();
        if (wanted && !polling) {
            polling = true;
            int generation = ++pollGeneration;
            Thread t = new Thread(() -> poll(generation), "sendbird-events");
            t.setDaemon(true);
            t.start();
        } else if (!wanted && polling) {
            polling = false;
            pollGeneration++;
        }
    }

    private static void poll(int generation) {
        long after = -1; // the first answer only sets the starting point: earlier messages are not events
        while (true) {
            User user;
            synchronized (SendBird.class) {
                if (generation != pollGeneration) return;
                user = currentUser;
            }
            try {
                JsonObject res = Api.get(Api.url("users", user.getUserId(), "events")
                        .addQueryParameter("after", String.valueOf(Math.max(after, 0))));
                long last = Math.max(after, 0);
                List<BaseMessage> messages = new ArrayList<>();
                for (JsonElement e : res.getAsJsonArray("messages")) {
                    BaseMessage m = BaseMessage.of(e.getAsJsonObject());
                    last = Math.max(last, m.getMessageId());
                    if (after >= 0) messages.add(m);
                }
                Map<String, GroupChannel> channels = new LinkedHashMap<>();
                for (BaseMessage m : messages) {
                    if (!channels.containsKey(m.getChannelUrl())) {
                        channels.put(m.getChannelUrl(), GroupChannel.fetch(m.getChannelUrl(), user.getUserId()));
                    }
                }
                after = last;
                if (!messages.isEmpty()) Api.onMain(() -> deliver(messages, channels));
            } catch (SendBirdException | RuntimeException e) {
                // the server is away or answered badly: ask again next round
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void deliver(List<BaseMessage> messages, Map<String, GroupChannel> channels) {
        List<ChannelHandler> handlers;
        synchronized (SendBird.class) {
            handlers = new ArrayList<>(HANDLERS.values());
        }
        for (BaseMessage m : messages) {
            for (ChannelHandler h : handlers) h.onMessageReceived(channels.get(m.getChannelUrl()), m);
        }
        for (GroupChannel c : channels.values()) {
            for (ChannelHandler h : handlers) h.onChannelChanged(c);
        }
    }
}
