/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, not served here): FirebaseRemoteConfig fetches
   the values from the stub server (GET http://stubs.example/remote-config, a JSON object of strings) and activates
   them. The system property remote.config.url, when set, names another address (a test points it where nothing
   answers, as when the device is offline). */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirebaseRemoteConfig {
    private static final String URL = "http://stubs.example/remote-config";
    private static FirebaseRemoteConfig instance;

    private final OkHttpClient client = new OkHttpClient();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Map<String, String> active = Collections.emptyMap();
    private volatile long lastFetchMillis = -1;

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Fetches the values and makes them the active ones. The task fails when the server can't be reached, answers
     * with an error or takes longer than the fetch timeout; its result is true when the active values changed. Within
     * the minimum fetch interval of the last fetch nothing is fetched and the result is false.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        FirebaseRemoteConfigSettings s = settings;
        if (lastFetchMillis >= 0
                && System.currentTimeMillis() - lastFetchMillis < TimeUnit.SECONDS.toMillis(s.getMinimumFetchIntervalInSeconds())) {
            result.setResult(false);
            return result.getTask();
        }
        client.newBuilder().callTimeout(s.getFetchTimeoutInSeconds(), TimeUnit.SECONDS).build()
                .newCall(new Request.Builder().url(System.getProperty("remote.config.url", URL)).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        result.setException(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try (Response r = response) {
                            if (!r.isSuccessful()) throw new IOException("Remote config fetch failed: HTTP " + r.code());
                            Map<String, String> values = new HashMap<>();
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.body().string()).getAsJsonObject().entrySet()) {
                                values.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                            }
                            boolean changed = !values.equals(active);
                            active = values;
                            lastFetchMillis = System.currentTimeMillis();
                            result.setResult(changed);
                        } catch (IOException | RuntimeException e) {
                            result.setException(e);
                        }
                    }
                });
        return result.getTask();
    }

    /** The active value of key, or "" when there is none. */
    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
