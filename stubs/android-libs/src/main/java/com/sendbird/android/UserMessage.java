/* Stand-in for the SendBird Chat SDK v3 (not served here): UserMessage, a text message sent by a user. */
package com.sendbird.android;

import com.google.gson.JsonObject;

public class UserMessage extends BaseMessage {
    UserMessage(JsonObject o) {
        super(o);
    }
}
