package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * data is true when the user already has the offer.
 */
data class VasCheckResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Boolean
)
