package com.sendbird.desk.android;

import android.util.Log;

/**
 * Log output of the Desk code, tagged "SendBirdDesk". Errors always go out; debug lines only when
 * sLevel holds the staging value that APIClient sets.
 */
final class Logger {
    private static final String TAG = "SendBirdDesk";
    static final int LEVEL_ALL = 98765;

    static int sLevel;

    static void d(String message) {
        if (sLevel == LEVEL_ALL) {
            Log.d(TAG, message);
        }
    }

    static void d(Throwable e) {
        if (sLevel == LEVEL_ALL) {
            Log.d(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    static void e(String message) {
        Log.e(TAG, message);
    }

    private Logger() {
    }
}
