/*
 * Supplies the profile name, mobile number and access token to the market library from the app's
 * profile and login stores, and each getter returns null when its store has nothing saved.
 */
package com.zendara.selfcares.mMarket;

import android.content.Context;

import com.zalvania.mymarket.authdata.ProfileProxy;
import com.zendara.selfcares.util.LoginDataStore;
import com.zendara.selfcares.util.ProfileDataStore;

public class SelretiaProfileProxy extends ProfileProxy {
    private Context mcontext;
    public SelretiaProfileProxy(Context context){
        mcontext = context;
    }
    @Override
    public String getName() {
        // The store is queried twice per call, once for the null check and once for the value.
        return (ProfileDataStore.Companion.getProfileInfo(mcontext) != null) ? ProfileDataStore.Companion.getProfileInfo(mcontext).getName() : null;
    }

    @Override
    public String getNumber() {
        return (ProfileDataStore.Companion.getProfileInfo(mcontext) != null) ? ProfileDataStore.Companion.getProfileInfo(mcontext).getMobile() : null;
    }

    @Override
    public String getToken() {
        return (LoginDataStore.Companion.getLoginInfo(mcontext) != null) ? LoginDataStore.Companion.getLoginInfo(mcontext).getAccessToken() : null;
    }
}
