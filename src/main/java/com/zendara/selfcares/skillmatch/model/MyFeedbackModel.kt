/*
 * Holds a Gson-parsed Feedback list response with result, total and message fields.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so JSON keys that are absent keep these values.
 */
data class MyFeedbackModel(
        @SerializedName("data")
        var data: ArrayList<Feedback>? = ArrayList(),
        @SerializedName("result")
        var result: String? = "",
        @SerializedName("total")
        var total: Int? = 0,
        @SerializedName("message")
        var message: String? = ""
)
