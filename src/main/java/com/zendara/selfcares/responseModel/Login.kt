package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Reply of POST login. The auth part is what LoginDataStore keeps.
 */
data class Login(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("auth")
        val auth: Auth
    ) {
        data class Auth(
            @SerializedName("accessToken")
            val accessToken: String
        )
    }
}
