/*
 * Keeps a profile and a token in one private SharedPreferences file, which all five methods open
 * by the same name. The profile is turned into JSON with Gson when stored and parsed back when
 * read, while the token is kept as a plain string. Clearing wipes the whole file, so the token
 * goes with the profile.
 */
package com.zendara.selfcares.util

import android.content.Context
import com.google.gson.Gson
import com.zendara.selfcares.responseModel.MyProfile

class ProfileDataStore {
    companion object {
        /**
         * Key for the profile JSON, whereas PROFILE_SHARED below is the file name, not a key.
         */
        private const val PROFILE_DETAILS = "profile_details"
        private const val PROFILE_SHARED = "PROFILE_DETAILS"
        private const val FIREBASE_TOKEN = "firebase_token"

        fun storeProfileInfo(context: Context, myProfile: MyProfile.Data) {
            val sharedPreferences =
                context.getSharedPreferences(PROFILE_SHARED, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val gson = Gson()
            val myProfileJson = gson.toJson(myProfile)
            editor.putString(PROFILE_DETAILS, myProfileJson)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getProfileInfo call made right after already sees the new JSON.
            editor.apply()
        }

        fun storeFirebaseToken(context: Context, firebaseToken : String) {
            val sharedPreferences =
                context.getSharedPreferences(PROFILE_SHARED, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(FIREBASE_TOKEN, firebaseToken)
            editor.apply()
        }

        fun getFirebaseToken(context: Context): String? {
            val sharedPreferences =
                context.getSharedPreferences(PROFILE_SHARED, Context.MODE_PRIVATE)
            return sharedPreferences.getString(FIREBASE_TOKEN, null)
        }

        fun getProfileInfo(context: Context): MyProfile.Data? {
            val sharedPreferences =
                context.getSharedPreferences(PROFILE_SHARED, Context.MODE_PRIVATE)
            val profileString = sharedPreferences.getString(PROFILE_DETAILS, null)
            // Stays null when nothing was stored, for example after clearProfileInfo.
            var myProfile: MyProfile.Data? = null;
            if (profileString != null) {
                val gson = Gson()
                myProfile = gson.fromJson(profileString, MyProfile.Data::class.java)
            }
            return myProfile
        }

        fun clearProfileInfo(context: Context) {
            val sharedPreferences =
                context.getSharedPreferences(PROFILE_SHARED, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Removes every key in the file, the value under FIREBASE_TOKEN as well as the
            // profile.
            editor.clear()
            editor.apply()
        }
    }
}
