/* Stand-in for the SendBird Chat SDK v3 (not served here): AdminMessage, a message from the administrator, without sender. */
package com.sendbird.android;

import com.google.gson.JsonObject;

public class AdminMessage extends BaseMessage {
    AdminMessage(JsonObject o) {
        super(o);
    }
}
