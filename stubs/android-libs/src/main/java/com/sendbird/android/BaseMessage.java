/* Stand-in for the SendBird Chat SDK v3 (not served here): BaseMessage, a message of a channel as the stub server
   stores it; the type (MESG, ADMM, FILE) picks the subclass. */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class BaseMessage {
    private final long messageId;
    private final long createdAt;
    private final String message;
    private final String channelUrl;
    private final User sender;

    BaseMessage(JsonObject o) {
        messageId = Api.lng(o, "message_id");
        createdAt = Api.lng(o, "created_at");
        message = Api.str(o, "message");
        channelUrl = Api.str(o, "channel_url");
        JsonElement s = o.get("sender");
        sender = s == null || s.isJsonNull() ? null : new User(s.getAsJsonObject());
    }

    static BaseMessage of(JsonObject o) {
        String type = String.valueOf(Api.str(o, "type"));
        if (type.equals("ADMM")) return new AdminMessage(o);
        if (type.equals("FILE")) return new FileMessage(o);
        return new UserMessage(o);
    }

    public long getMessageId() {
        return messageId;
    }

    /** Milliseconds since the epoch. */
    public long getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    /** Null for an admin message. */
    public User getSender() {
        return sender;
    }
}
