/*
 * Gson model of a JSON error body carrying a message, an integer status and a data object.
 */
package com.jalritec.retrocalls

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ErrorClass(
    @SerializedName("data")
    val data: JsonObject = JsonObject(),
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
