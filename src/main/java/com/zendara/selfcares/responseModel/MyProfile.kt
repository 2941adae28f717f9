/*
 * Gson reply of the profile call. Its Data carries ids used elsewhere: migrateId as the campaign
 * customer id, and mobile and userId in the chat user id.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Data is also what ProfileDataStore keeps as JSON, under these same keys.
 */
data class MyProfile(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) {
    /**
     * avatar is the only var, so it can be changed on a kept profile without copying.
     */
    data class Data(
        @SerializedName("userId")
        val userId: Int,
        @SerializedName("migrateId")
        val migrateId: Int,
        @SerializedName("mobile")
        val mobile: String,
        @SerializedName("name")
        val name: String?,
        @SerializedName("email")
        val email: String?,
        @SerializedName("distance")
        val distance: String?,
        @SerializedName("avatar")
        var avatar: String?
    )
}
