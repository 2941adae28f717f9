/* Stand-in for the SendBird Chat SDK v3 (not served here): GroupChannel, a channel of the stub server's chat state as
   the current user sees it (members, last message, unread count); creating, fetching and marking it read. */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GroupChannel extends BaseChannel {
    public interface GroupChannelCreateHandler { void onResult(GroupChannel channel, SendBirdException e); }

    public interface GroupChannelGetHandler { void onResult(GroupChannel channel, SendBirdException e); }

    private final int memberCount;
    private final List<User> members = new ArrayList<>();
    private final BaseMessage lastMessage;
    private int unreadMessageCount;

    GroupChannel(JsonObject o) {
        super(o);
        memberCount = (int) Api.lng(o, "member_count");
        JsonElement list = o.get("members");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) members.add(new User(e.getAsJsonObject()));
        }
        JsonElement last = o.get("last_message");
        lastMessage = last == null || last.isJsonNull() ? null : BaseMessage.of(last.getAsJsonObject());
        unreadMessageCount = (int) Api.lng(o, "unread_message_count");
    }

    static GroupChannel fetch(String url, String userId) throws SendBirdException {
        return new GroupChannel(Api.get(Api.url("channels", url).addQueryParameter("user_id", userId)));
    }

    /** Creates the channel on the server; the current user (the creator) is always one of its members. */
    public static void createChannel(GroupChannelParams params, GroupChannelCreateHandler handler) {
        Api.async(() -> {
            String me = SendBird.requireUser().getUserId();
            return new GroupChannel(Api.send("POST", Api.url("channels").addQueryParameter("user_id", me), params.toJson(me)));
        }, handler == null ? null : handler::onResult);
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public static void getChannel(String url, GroupChannelGetHandler handler) {
        Api.async(() -> fetch(url, SendBird.requireUser().getUserId()), handler == null ? null : handler::onResult);
    }

    public int getMemberCount() {
        return memberCount;
    }

    public List<User> getMembers() {
        return members;
    }

    public BaseMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Always false: the stub server keeps no typing state. */
    public boolean isTyping() {
        return false;
    }

    /** Sets the current user's unread count of this channel to 0, here and on the server. */
    public void markAsRead() {
        unreadMessageCount = 0;
        Api.<Void>async(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("user_id", SendBird.requireUser().getUserId());
            Api.send("POST", Api.url("channels", getUrl(), "read"), body);
            return null;
        }, null);
    }
}
