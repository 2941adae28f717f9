/* Stand-in for the SendBird Chat SDK v3 (not served here): SendBirdException, an error with a numeric code. */
package com.sendbird.android;

public class SendBirdException extends Exception {
    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
