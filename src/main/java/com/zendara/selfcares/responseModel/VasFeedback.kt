package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's subscribed offers. rating and comment are untyped: Gson reads a JSON number as Double
 * and a string as String.
 */
data class VasFeedback(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("vasSubscribe")
        val vasSubscribe: ArrayList<VasSubscribe>?
    ) {
        data class VasSubscribe(
            @SerializedName("offerId")
            val offerId: String,
            @SerializedName("isFeedback")
            val isFeedback: Int,
            @SerializedName("rating")
            val rating: Any?,
            @SerializedName("comment")
            val comment: Any?
        ) : Serializable
    }
}
