package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * authKey is sent as the token header of the other campaign calls.
 */
data class CampaignToken(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("authKey")
    val authKey: String?
)
