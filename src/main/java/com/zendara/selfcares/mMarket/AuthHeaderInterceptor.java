package com.zendara.selfcares.mMarket;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every market call (and Picasso's image loads, which share the client) with the logged-in
 * user's access token as "Authorization: Bearer &lt;token&gt;". Without a login the request goes
 * out unsigned.
 */
public class AuthHeaderInterceptor implements Interceptor {
    private final SelretiaProfileProxy mProfile;

    public AuthHeaderInterceptor(Context context) {
        mProfile = new SelretiaProfileProxy(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every call, so a login or logout after the client was built takes effect.
        String token = mProfile.getToken();
        if (token != null && !token.isEmpty()) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return chain.proceed(request);
    }
}
