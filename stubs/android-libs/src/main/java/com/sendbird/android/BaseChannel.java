/* Stand-in for the SendBird Chat SDK v3 (not served here): BaseChannel, what every channel has, its earlier messages
   and sending a text message into it (stored by the stub server). */
package com.sendbird.android;

import com.google.gson.JsonObject;

public abstract class BaseChannel {
    public interface SendUserMessageHandler { void onSent(UserMessage message, SendBirdException e); }

    private final String url;
    private final String name;
    private final String customType;
    private final long createdAt;

    BaseChannel(JsonObject o) {
        url = Api.str(o, "channel_url");
        name = Api.str(o, "name");
        String type = Api.str(o, "custom_type");
        customType = type == null ? "" : type;
        createdAt = Api.lng(o, "created_at");
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /** "" when the channel has none. */
    public String getCustomType() {
        return customType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(url);
    }

    /** Posts text as the current user; the handler gets the stored message. */
    public void sendUserMessage(String text, SendUserMessageHandler handler) {
        Api.async(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("user_id", SendBird.requireUser().getUserId());
            body.addProperty("message", text);
            body.addProperty("type", "MESG");
            return new UserMessage(Api.send("POST", Api.url("channels", url, "messages"), body));
        }, handler == null ? null : handler::onSent);
    }
}
