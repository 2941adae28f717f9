package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * The user's earlier feedback for one store; an empty data list means none was given yet.
 */
data class StoreFeedback(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: List<Data>?
) {
    data class Data(
        @SerializedName("rating")
        val rating: Int,
        @SerializedName("comment")
        val comment: String?
    )
}
