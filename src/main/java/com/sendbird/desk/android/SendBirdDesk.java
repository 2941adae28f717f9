/*
 * Entry point of the Desk SDK: a singleton created by init once the SendBird SDK has an app id,
 * holding the desk token and the OkHttp client that APIClient uses. authenticate stores the token
 * from the auth reply, and later APIClient requests send it as sendbirdDeskToken. Public calls
 * check their preconditions, delegate to APIClient and report back through handlers. Results are
 * delivered by runOnUiThread on the thread chosen in Options, which is static state shared by all
 * callbacks.
 */
package com.sendbird.desk.android;

import android.os.Handler;
import android.os.Looper;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.shadow.com.google.gson.JsonElement;
import com.sendbird.android.shadow.com.google.gson.JsonObject;
import com.sendbird.android.shadow.okhttp3.OkHttpClient;

import java.util.Map;

public final class SendBirdDesk {

    private static final String VERSION = "1.0.5";

    enum BuildConfig {
        STAGING,
        RELEASE
    }

    /**
     * Fixed to RELEASE, so APIClient builds its host from the app id during init instead of using
     * the staging host.
     */
    static final BuildConfig BUILD_CONFIG = BuildConfig.RELEASE;

    /**
     * Created once by init and never cleared; getInstance throws while it is null.
     */
    private static SendBirdDesk sInstance;
    /**
     * Bound to the main looper at class load. It is the target for UI_THREAD and for the default
     * case.
     */
    private static Handler sUIThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Custom type that marks a GroupChannel as a desk channel; isDeskChannel compares against it
     * exactly.
     */
    static final String DESK_CHANNEL_CUSTOM_TYPE = "SENDBIRD_DESK_CHANNEL_CUSTOM_TYPE";

    /**
     * Null until authenticate succeeds, and set to "" when the reply has no token field.
     */
    private String mDeskToken;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Despite its name, the target thread depends on Options.mThreadOption: the main looper, a
     * fresh Thread for each call, or the configured Handler. With HANDLER and no handler set, the
     * runnable is not run. A null runnable is ignored.
     */
    static void runOnUiThread(Runnable runnable) {
        if (null == runnable) {
            return;
        }

        switch (Options.mThreadOption) {
            case UI_THREAD:
                if (sUIThreadHandler != null) {
                    sUIThreadHandler.post(runnable);
                }
                break;

            case NEW_THREAD:
                new Thread() {
                    @Override
                    public void run() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }
                }.start();
                break;

            case HANDLER:
                if (null != Options.mHandlerForThreadOption) {
                    Options.mHandlerForThreadOption.post(runnable);
                }
                break;

            default:
                if (sUIThreadHandler != null) {
                    sUIThreadHandler.post(runnable);
                }
                break;
        }
    }

    public static class Options {
        public enum ThreadOption {
            UI_THREAD,
            NEW_THREAD,
            HANDLER
        }

        /**
         * Process-wide settings that runOnUiThread reads on every dispatch, so a change affects
         * only callbacks dispatched afterwards.
         */
        static ThreadOption mThreadOption = ThreadOption.UI_THREAD;
        static Handler mHandlerForThreadOption;

        /**
         * Passing false switches to NEW_THREAD, so each callback then runs on its own new thread.
         */
        @Deprecated
        public static void useUiThreadForCallbacks(boolean bUseUiThread) {
            if (bUseUiThread) {
                mThreadOption = ThreadOption.UI_THREAD;
            } else {
                mThreadOption = ThreadOption.NEW_THREAD;
            }
        }

        /**
         * A null handler falls back to UI_THREAD rather than leaving HANDLER without a target.
         */
        @Deprecated
        public static void setHandlerForCallbacks(Handler handler) {
            if (handler != null) {
                mThreadOption = ThreadOption.HANDLER;
                mHandlerForThreadOption = handler;
            } else {
                mThreadOption = ThreadOption.UI_THREAD;
            }
        }

        /**
         * A null threadOpt changes nothing. The handler is stored only with HANDLER; for other
         * options the previous handler is kept but unused. HANDLER with a null handler makes
         * runOnUiThread skip callbacks.
         */
        public static void setThreadOption(ThreadOption threadOpt, Handler handlerForOpt) {
            if (threadOpt != null) {
                mThreadOption = threadOpt;
                if (threadOpt == ThreadOption.HANDLER) {
                    mHandlerForThreadOption = handlerForOpt;
                }
            }
        }
    }

    /**
     * Method to initialize
     * <pre>
     *     call after must be <code>SendBird.init</code>
     * </pre>
     *
     * @return boolean
     */
    public static synchronized boolean init() {
        // Fails until SendBird.init has set an app id. Repeated calls keep the same instance but
        // run APIClient.init and Ticket.init again.
        String appId = SendBird.getApplicationId();
        if (appId == null) {
            Logger.e("SendBird SDK needs initialization.");
            return false;
        }

        if (sInstance == null) {
            sInstance = new SendBirdDesk();
        }
        Logger.d("SendBird Desk is initialized.");

        APIClient.init(appId);
        Ticket.init();

        return true;
    }

    public interface AuthenticateHandler {
        void onResult(SendBirdException e);
    }

    /**
     * Method to authentication
     *
     * @param accessToken Optional
     * @param handler     AuthenticateHandler
     */
    public static void authenticate(String userId, String accessToken, final AuthenticateHandler handler) {
        // Precondition errors are reported synchronously on the caller's thread, while server
        // results arrive through runOnUiThread.
        if (sInstance == null) {
            if (handler != null) {
                handler.onResult(
                        new SendBirdException("SendBird Desk SDK needs initialization."
                                , 800100)
                );
            }
            return;
        }

        if (userId == null || userId.length() <= 0) {
            if (handler != null) {
                handler.onResult(new SendBirdException("Invalid parameter.", 800110));
            }
            return;
        }

        // A null token is sent as an empty string, because the header value cannot be null.
        String safeAccessToken = accessToken == null ? "" : accessToken;
        APIClient.requestAuth(safeAccessToken, new APIClient.APIClientHandler() {
            @Override
            public void onResult(JsonElement result, SendBirdException e) {
                if (e != null) {
                    if (handler != null) {
                        SendBirdDesk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.onResult(e);
                            }
                        });
                    }
                    return;
                }

                // On success the reply must be a JSON object. Its token becomes the desk token
                // that later APIClient requests send in the sendbirdDeskToken header.
                JsonObject resultObj = result.getAsJsonObject();
                SendBirdDesk.getInstance().setDeskToken(resultObj.has("token") ? resultObj.get("token").getAsString() : "");

                if (handler != null) {
                    SendBirdDesk.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Check the channel is to ask for a ticket.
     *
     * @param channel the channel to check.
     * @return If the given channel is the SendBird Desk channel,
     * this method will return true. Otherwise, it will return false.
     */
    public static boolean isDeskChannel(BaseChannel channel) {
        if (channel == null) {
            return false;
        }

        // Only a GroupChannel qualifies, and its custom type must equal DESK_CHANNEL_CUSTOM_TYPE
        // exactly, including case.
        if (channel instanceof GroupChannel && ((GroupChannel) channel).getCustomType().equals(SendBirdDesk.DESK_CHANNEL_CUSTOM_TYPE)) {
            return true;
        }

        return false;
    }

    public interface SetCustomerCustomFieldsHandler {
        void onResult(SendBirdException e);
    }

    /**
     * Method to set customer custom fields
     *
     * @param customFields Map<String, String>
     * @param handler      SetCustomerCustomFieldsHandler
     */
    public static void setCustomerCustomFields(Map<String, String> customFields, final SetCustomerCustomFieldsHandler handler) {

        if (sInstance == null) {
            if (handler != null) {
                handler.onResult(
                        new SendBirdException("SendBird Desk SDK needs initialization."
                                , 800100)
                );
            }
            return;
        }

        // An empty map passes this check and sends a request that carries only the app id.
        if (customFields == null) {
            if (handler != null) {
                handler.onResult(new SendBirdException("Invalid parameter.", 800110));
            }
            return;
        }

        APIClient.setCustomerCustomFields(customFields, new APIClient.APIClientHandler() {
            @Override
            public void onResult(JsonElement result, SendBirdException e) {
                // One callback reports both success (e is null) and failure; the result body is
                // not used.
                if (handler != null) {
                    SendBirdDesk.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Throws instead of returning null, so APIClient requests made before init fail with a
     * RuntimeException from their accessors.
     */
    static synchronized SendBirdDesk getInstance() {
        if (sInstance == null) {
            Logger.e("SendBirdDesk instance hasn't been initialized. Try SendBirdDesk.init().");
            throw new RuntimeException("SendBirdDesk instance hasn't been initialized.");
        }

        return sInstance;
    }

    String getAppId() {
        return SendBird.getApplicationId();
    }

    /**
     * Returns "" rather than null when no SendBird user is connected.
     */
    String getUserId() {
        User currentUser = SendBird.getCurrentUser();
        return currentUser != null ? currentUser.getUserId() : "";
    }

    String getDeskToken() {
        return mDeskToken;
    }

    OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private SendBirdDesk() {
    }

    /**
     * Private; only the authenticate callback sets it.
     */
    private void setDeskToken(String deskToken) {
        mDeskToken = deskToken;
    }

    public static String getSdkVersion() {
        return VERSION;
    }

}
