package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * The plain code-and-message reply shared by most calls of the main API.
 */
data class CommonResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String
)
