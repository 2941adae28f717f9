package com.zendara.selfcares.util

import android.content.Context
import com.google.gson.Gson
import com.zendara.selfcares.responseModel.Login

/**
 * Keeps the auth part of the login reply as JSON in its own preferences file, so clearing it
 * leaves the profile file alone.
 */
class LoginDataStore {
    companion object {
        private const val LOGIN_SHARED = "LOGIN_DETAILS"
        private const val LOGIN_DETAILS = "login_details"

        fun storeLoginInfo(context: Context, auth: Login.Data.Auth) {
            context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE).edit()
                .putString(LOGIN_DETAILS, Gson().toJson(auth)).apply()
        }

        /**
         * Null when nobody is logged in.
         */
        fun getLoginInfo(context: Context): Login.Data.Auth? {
            val json = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE)
                .getString(LOGIN_DETAILS, null) ?: return null
            return Gson().fromJson(json, Login.Data.Auth::class.java)
        }

        fun clearLoginInfo(context: Context) {
            context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
