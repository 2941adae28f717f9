/*
 * Gson reply holding the avatar string; data and avatar may both be absent, so both are nullable.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

data class Avatar(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("avatar")
        val avatar: String?
    )
}
