/*
 * Builds and sends the Desk REST calls over a shared OkHttp client, and turns each reply into a
 * JsonElement result or a SendBirdException. Every request method starts with checkApiRequest. It
 * then joins the static host with an endpoint path, adds the app id (as a query parameter or a
 * JSON property), attaches the common headers and hands the request to newCall. newCall enqueues
 * the request and passes the body parsed by processResponse to an APIClientHandler. App id, user
 * id, desk token and client all come from the SendBirdDesk singleton, and the host is set at class
 * load or by init, so both must happen before any request.
 */
package com.sendbird.desk.android;

import android.os.Build;

import com.sendbird.android.SendBirdException;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.sendbird.android.shadow.com.google.gson.JsonElement;
import com.sendbird.android.shadow.com.google.gson.JsonNull;
import com.sendbird.android.shadow.com.google.gson.JsonObject;
import com.sendbird.android.shadow.com.google.gson.JsonParser;
import com.sendbird.android.shadow.okhttp3.Call;
import com.sendbird.android.shadow.okhttp3.Callback;
import com.sendbird.android.shadow.okhttp3.MediaType;
import com.sendbird.android.shadow.okhttp3.OkHttpClient;
import com.sendbird.android.shadow.okhttp3.Request;
import com.sendbird.android.shadow.okhttp3.RequestBody;
import com.sendbird.android.shadow.okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class APIClient {
    private static final String API_CUSTOMERS_AUTH = "/customers/auth/";
    private static final String API_CUSTOMERS_CUSTOM_FIELDS = "/customers/custom_fields/";

    static final String API_TICKETS = "/tickets/";
    static final String API_TICKETS_COUNT = "/tickets/count/";

    /**
     * Path templates filled with a ticket id through String.format; for example
     * "/tickets/%s/reopen/" with id 42 gives "/tickets/42/reopen/".
     */
    static final String API_TICKETS_TICKETID = "/tickets/%s/";
    static final String API_TICKETS_TICKETID_EDITMESSAGE = "/tickets/%s/edit_message/";
    static final String API_TICKETS_TICKETID_REOPEN = "/tickets/%s/reopen/";

    /**
     * Base URL without a trailing slash, because every endpoint supplies its own leading slash. It
     * is set only by the static block under STAGING or by setApiHost under RELEASE, and stays null
     * until one of them runs.
     */
    private static String mApiHost;
    private static final Gson sGson;
    private static final MediaType MIME_JSON;
    static {
        // Staging builds fix the host at class load and turn on full logging. Release builds leave
        // the host to init, because the release host depends on the app id.
        if (SendBirdDesk.BUILD_CONFIG == SendBirdDesk.BuildConfig.STAGING) {
            mApiHost = "https://desk-api-intoz.sendbird.com/sapi";
            Logger.sLevel = Logger.LEVEL_ALL;
        }
        sGson = new Gson();
        MIME_JSON = MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * One callback serves every request. On success result is set and e is null; on failure result
     * is null and e is set. Depending on the path, it runs on the caller's thread, on an OkHttp
     * callback thread, or through SendBirdDesk.runOnUiThread.
     */
    interface APIClientHandler {
        void onResult(JsonElement result, SendBirdException e);
    }

    /**
     * These accessors go through SendBirdDesk.getInstance(), which throws a RuntimeException if
     * SendBirdDesk.init has not yet created the instance.
     */
    private static String getAppId() {
        return SendBirdDesk.getInstance().getAppId();
    }

    private static String getUserId() {
        return SendBirdDesk.getInstance().getUserId();
    }

    private static String getDeskToken() {
        return SendBirdDesk.getInstance().getDeskToken();
    }

    private static OkHttpClient getOkHttpClient() {
        return SendBirdDesk.getInstance().getOkHttpClient();
    }

    private static String getSdkVersion() {
        return SendBirdDesk.getSdkVersion();
    }

    /**
     * Reported as the numeric API level, for example "28", inside the SendBirdDesk header.
     */
    private static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static void setApiHost(String appId) {
        if (SendBirdDesk.BUILD_CONFIG == SendBirdDesk.BuildConfig.RELEASE) {
            mApiHost = "https://desk-api-" + appId + ".sendbird.com/sapi";
        }
    }

    static void init(String appId) {
        setApiHost(appId);
    }

    /**
     * Exchanges the SendBird access token for a desk session. Unlike the other requests, it sends
     * a sendbirdAccessToken header instead of sendbirdDeskToken, and its body carries both the app
     * id and the user id. SendBirdDesk.authenticate stores the token from the reply.
     */
    static void requestAuth(String accessToken, final APIClientHandler handler) {
        if (!checkApiRequest(handler)) {
            return;
        }

        String url = mApiHost + API_CUSTOMERS_AUTH;

        Logger.d("POST: " + url);

        JsonObject reqDataObj = new JsonObject();
        reqDataObj.addProperty("sendbirdAppId", getAppId());
        reqDataObj.addProperty("sendbirdId", getUserId());

        try {
            String reqDataString = sGson.toJson(reqDataObj);

            Logger.d("API request: " + reqDataString);
            RequestBody reqDataBody = RequestBody.create(MIME_JSON, reqDataString);
            // The SendBirdDesk header has the form "Android,<API level>,<SDK version>,<app id>",
            // for example "Android,28,1.0.5,ABC".
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("User-Agent", "Dand/" + getSdkVersion())
                    .header("SendBirdDesk", String.format("Android,%s,%s,%s", getOsVersion(), getSdkVersion(), getAppId()))
                    .header("sendbirdAccessToken", accessToken)
                    .url(url)
                    .post(reqDataBody)
                    .build();

            newCall(request, handler);

        } catch (Exception e) {
            if (handler != null) {
                // Errors raised while building the request reach the handler synchronously on the
                // calling thread, not through runOnUiThread.
                handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
            }
        }
    }

    /**
     * Sends the map with PATCH and nests the fields as a JSON string, not an object:
     * {"tier":"gold"} becomes "customFields":"{\"tier\":\"gold\"}". An empty or null map sends
     * only the app id.
     */
    static void setCustomerCustomFields(Map<String, String> customFields, final APIClientHandler handler) {
        if (!checkApiRequest(handler)) {
            return;
        }

        JsonObject paramObj = new JsonObject();

        if (customFields != null && customFields.size() > 0) {
            JsonObject customFieldsObj = new JsonObject();
            for (Map.Entry<String, String> entry : customFields.entrySet()) {
                customFieldsObj.addProperty(entry.getKey(), entry.getValue());
            }
            paramObj.addProperty("customFields", customFieldsObj.toString());
        }

        requestPATCH(API_CUSTOMERS_CUSTOM_FIELDS, paramObj, handler);
    }

    /**
     * The query string comes from UrlUtil.urlEncodeUTF8(Map), which appends values without
     * encoding them, so any value that needs escaping must be encoded beforehand, as
     * getFilterString does.
     */
    static void requestGET(String endpoint, HashMap<String, Object> params, final APIClientHandler handler) {
        if (!checkApiRequest(handler)) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        // When the caller passes a map, this entry is written into that same map, so it holds
        // sendbirdAppId after the call.
        params.put("sendbirdAppId", getAppId());

        String urlParams = UrlUtil.urlEncodeUTF8(params);
        String url = mApiHost + endpoint + "?" + urlParams;

        Logger.d("GET: " + url);

        try {
            // A missing desk token is sent as an empty header value, because OkHttp's header
            // builder rejects null values.
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("User-Agent", "Dand/" + getSdkVersion())
                    .header("SendBirdDesk", String.format("Android,%s,%s,%s", getOsVersion(), getSdkVersion(), getAppId()))
                    .header("sendbirdDeskToken", getDeskToken() == null ? "" : getDeskToken())
                    .url(url)
                    .build();

            newCall(request, handler);

        } catch (Exception e) {
            if (handler != null) {
                handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
            }
        }

    }

    static void requestPOST(String endpoint, JsonElement params, final APIClientHandler handler) {
        if (!checkApiRequest(handler)) {
            return;
        }

        String url = mApiHost + endpoint;

        Logger.d("POST: " + url);

        // params must be a JSON object or null, since getAsJsonObject throws for arrays and
        // primitives. That happens before the try, so such an exception reaches the caller rather
        // than the handler. The app id is added to the given object in place.
        JsonElement reqDataObj = (params == null) ? new JsonObject() : params;

        reqDataObj.getAsJsonObject().addProperty("sendbirdAppId", getAppId());

        try {
            String reqDataString = sGson.toJson(reqDataObj);

            Logger.d("API request: " + reqDataString);
            RequestBody reqDataBody = RequestBody.create(MIME_JSON, reqDataString);
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("User-Agent", "Dand/" + getSdkVersion())
                    .header("SendBirdDesk", String.format("Android,%s,%s,%s", getOsVersion(), getSdkVersion(), getAppId()))
                    .header("sendbirdDeskToken", getDeskToken() == null ? "" : getDeskToken())
                    .url(url)
                    .post(reqDataBody)
                    .build();

            newCall(request, handler);

        } catch (Exception e) {
            if (handler != null) {
                handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
            }
        }
    }

    static void requestPATCH(String endpoint, JsonElement params, final APIClientHandler handler) {
        if (!checkApiRequest(handler)) {
            return;
        }

        String url = mApiHost + endpoint;

        Logger.d("PATCH: " + url);

        // Body handling matches requestPOST; only the HTTP method differs.
        JsonElement reqDataObj = (params == null) ? new JsonObject() : params;

        reqDataObj.getAsJsonObject().addProperty("sendbirdAppId", getAppId());

        try {
            String reqDataString = sGson.toJson(reqDataObj);

            Logger.d("API request: " + reqDataString);
            RequestBody reqDataBody = RequestBody.create(MIME_JSON, reqDataString);
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("User-Agent", "Dand/" + getSdkVersion())
                    .header("SendBirdDesk", String.format("Android,%s,%s,%s", getOsVersion(), getSdkVersion(), getAppId()))
                    .header("sendbirdDeskToken", getDeskToken() == null ? "" : getDeskToken())
                    .url(url)
                    .patch(reqDataBody)
                    .build();

            newCall(request, handler);

        } catch (Exception e) {
            if (handler != null) {
                handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
            }
        }
    }

    /**
     * Returns false and reports through runOnUiThread when getAppId() or getUserId() returns null.
     * The request methods then stop before building anything.
     */
    private static boolean checkApiRequest(final APIClientHandler handler) {
        if (getAppId() == null) {
            if (handler != null) {
                SendBirdDesk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(null, new SendBirdException("APP ID is not valid.", 400404));
                    }
                });
            }
            return false;
        }

        if (getUserId() == null) {
            if (handler != null) {
                SendBirdDesk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(null, new SendBirdException("Connection is required.", 800101));
                    }
                });
            }
            return false;
        }

        return true;
    }

    /**
     * The call runs asynchronously, and OkHttp invokes this Callback on its own background thread.
     * The handler therefore runs there, and SendBirdDesk re-dispatches the results it forwards
     * with runOnUiThread.
     */
    private static void newCall(final Request request, final APIClientHandler handler) {
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // failure request
                if (handler != null) {
                    handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // success request
                try {
                    // A SendBirdException from processResponse keeps the server's message and
                    // code. Any other exception, such as a NumberFormatException from a
                    // non-numeric code field, is wrapped with code 800220.
                    final JsonElement result = processResponse(response);
                    if (handler != null) {
                        handler.onResult(result, null);
                    }
                } catch (SendBirdException e) {
                    Logger.d(e);
                    if (handler != null) {
                        handler.onResult(null, e);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                    if (handler != null) {
                        handler.onResult(null, new SendBirdException(e.getMessage(), 800220));
                    }
                }
            }
        });
    }

    /**
     * Reads the body only once, because OkHttp's body string can be consumed a single time. An
     * empty body yields JsonNull whatever the status, and unparsable text raises code 800130. A
     * non-2xx reply becomes an exception only when its JSON has error set to true; otherwise the
     * parsed body is returned as a success.
     */
    private static JsonElement processResponse(Response response) throws SendBirdException {

        String jsonString;
        try {
            jsonString = response.body().string();
            Logger.d("API response: " + jsonString);
        } catch (IOException e) {
            throw new SendBirdException(e.getMessage(), 800130);
        }

        if (jsonString.length() <= 0) {
            return JsonNull.INSTANCE;
        }

        JsonElement jsonObj;
        try {
            jsonObj = new JsonParser().parse(jsonString);
        } catch (Exception e) {
            throw new SendBirdException(e.getMessage(), 800130);
        }

        if (!response.isSuccessful()) {
            if (jsonObj.isJsonObject()
                    && jsonObj.getAsJsonObject().has("error")
                    && jsonObj.getAsJsonObject().get("error").isJsonPrimitive()
                    && jsonObj.getAsJsonObject().get("error").getAsBoolean()) {

                // Defaults apply when the error object lacks message or code; for example
                // {"error":true} throws with message "" and code 0.
                String message = "";
                int code = 0;

                if (jsonObj.getAsJsonObject().has("message") && jsonObj.getAsJsonObject().get("message").isJsonPrimitive()) {
                    message = jsonObj.getAsJsonObject().get("message").getAsString();
                }

                if (jsonObj.getAsJsonObject().has("code") && jsonObj.getAsJsonObject().get("code").isJsonPrimitive()) {
                    code = jsonObj.getAsJsonObject().get("code").getAsInt();
                }

                throw new SendBirdException(message, code);
            }
        }

        return jsonObj;
    }

    /**
     * Builds key:value pairs joined by commas, URL-encoding each value and then the whole string
     * again, so requestGET can append the result raw. Example: {"k":"a b"} first gives "k:a+b",
     * then "k%3Aa%2Bb". A null or empty map yields "".
     */
    static String getFilterString(Map<String, String> customFields) {
        StringBuilder filterStringBuilder = new StringBuilder();

        if (customFields != null && customFields.size() > 0) {
            for (Map.Entry<String, String> entry : customFields.entrySet()) {
                if (filterStringBuilder.length() > 0) {
                    filterStringBuilder.append(",");
                }
                filterStringBuilder.append(String.format("%s:%s", entry.getKey(), UrlUtil.urlEncodeUTF8(entry.getValue())));
            }
        }

        return UrlUtil.urlEncodeUTF8(filterStringBuilder.toString());
    }

    private static class UrlUtil {

        /**
         * URLEncoder turns spaces into '+'. UTF-8 is a charset every Java platform must support,
         * so the catch branch is not expected to run.
         */
        static String urlEncodeUTF8(String s) {
            if (s == null) return null;

            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedOperationException(e);
            }
        }

        /**
         * Joins entries as key=value with '&', encoding only the keys. A String[] value repeats
         * its key, so {"s":["a","b"]} gives "s=a&s=b", and values of any other type add no pair.
         * Parameter order follows the map's iteration order, which a HashMap does not specify.
         */
        static String urlEncodeUTF8(Map<?,?> map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?,?> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }

                if (entry.getValue() instanceof String) {
                    sb.append(String.format("%s=%s",
                            urlEncodeUTF8(entry.getKey().toString()),
                            entry.getValue().toString()
                    ));
                } else if (entry.getValue() instanceof String[]) {
                    for (int i = 0; i < ((String[])entry.getValue()).length; i++) {
                        if (i > 0) {
                            sb.append("&");
                        }
                        sb.append(String.format("%s=%s",
                                urlEncodeUTF8(entry.getKey().toString()),
                                ((String[])entry.getValue())[i]
                        ));
                    }

                }

            }
            return sb.toString();
        }
    }
}
