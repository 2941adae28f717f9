/* Stand-in for the SendBird Chat SDK v3 (not served here): the HTTP and thread plumbing of the stand-in classes.
   They talk to the chat endpoints of the stub server (http://stubs.example/sendbird/...); work runs on one background
   thread, callbacks run on the main thread. */
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class Api {
    private static final String BASE = "http://stubs.example/sendbird";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sendbird-worker");
        t.setDaemon(true);
        return t;
    });
    private static Handler main;

    private Api() {}

    interface Work<T> { T run() throws SendBirdException; }

    interface Done<T> { void done(T result, SendBirdException e); }

    /** Runs work on the worker thread, then hands its result or error to done on the main thread. */
    static <T> void async(Work<T> work, Done<T> done) {
        WORKER.execute(() -> {
            T result = null;
            SendBirdException error = null;
            try {
                result = work.run();
            } catch (SendBirdException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new SendBirdException(String.valueOf(e.getMessage()), 800130);
            }
            if (done != null) {
                T r = result;
                SendBirdException e = error;
                onMain(() -> done.done(r, e));
            }
        });
    }

    static synchronized void onMain(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    static HttpUrl.Builder url(String... segments) {
        HttpUrl.Builder b = HttpUrl.get(BASE).newBuilder();
        for (String s : segments) b.addPathSegment(s);
        return b;
    }

    static JsonObject get(HttpUrl.Builder url) throws SendBirdException {
        return call(new Request.Builder().url(url.build()).get().build());
    }

    static JsonObject send(String method, HttpUrl.Builder url, JsonObject body) throws SendBirdException {
        return call(new Request.Builder().url(url.build()).method(method, RequestBody.create(body.toString(), JSON)).build());
    }

    private static JsonObject call(Request request) throws SendBirdException {
        String text;
        int code;
        try (Response res = CLIENT.newCall(request).execute()) {
            text = res.body().string();
            code = res.code();
        } catch (java.io.IOException e) {
            throw new SendBirdException("Connection failed: " + e.getMessage(), 800120);
        }
        JsonObject obj = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (code / 100 != 2) {
            throw new SendBirdException(obj.has("message") ? str(obj, "message") : "HTTP " + code, code);
        }
        return obj;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
