/* Stand-in for the SendBird Chat SDK v3 (not served here): FileMessage, a message carrying a file. */
package com.sendbird.android;

import com.google.gson.JsonObject;

public class FileMessage extends BaseMessage {
    FileMessage(JsonObject o) {
        super(o);
    }
}
