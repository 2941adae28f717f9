package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Reply of the campaign and group writes; only its message is shown.
 */
data class AddCampaign(
    @SerializedName("message")
    val message: String
)
