/* Stand-in for the SendBird Chat SDK v3 (not served here): GroupChannelParams, the settings of a channel to create. */
package com.sendbird.android;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class GroupChannelParams {
    private final JsonObject json = new JsonObject();
    private final JsonArray userIds = new JsonArray();
    private JsonArray operatorIds = new JsonArray();

    public GroupChannelParams() {
        json.addProperty("is_public", false);
        json.addProperty("is_ephemeral", false);
        json.addProperty("is_distinct", false);
    }

    public GroupChannelParams setPublic(boolean isPublic) {
        json.addProperty("is_public", isPublic);
        return this;
    }

    public GroupChannelParams setEphemeral(boolean isEphemeral) {
        json.addProperty("is_ephemeral", isEphemeral);
        return this;
    }

    public GroupChannelParams setDistinct(boolean isDistinct) {
        json.addProperty("is_distinct", isDistinct);
        return this;
    }

    public GroupChannelParams setChannelUrl(String channelUrl) {
        json.addProperty("channel_url", channelUrl);
        return this;
    }

    public GroupChannelParams setName(String name) {
        json.addProperty("name", name);
        return this;
    }

    public GroupChannelParams addUsers(List<User> users) {
        for (User u : users) userIds.add(u.getUserId());
        return this;
    }

    public GroupChannelParams setOperators(List<User> operators) {
        operatorIds = new JsonArray();
        for (User u : operators) operatorIds.add(u.getUserId());
        return this;
    }

    JsonObject toJson(String creatorId) {
        JsonObject o = json.deepCopy();
        JsonArray users = userIds.deepCopy();
        if (!users.contains(new JsonPrimitive(creatorId))) users.add(creatorId);
        o.add("user_ids", users);
        o.add("operator_ids", operatorIds);
        return o;
    }
}
