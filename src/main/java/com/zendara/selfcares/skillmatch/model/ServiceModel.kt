/*
 * Holds a Gson-parsed Services list response with result, total and message fields; an explicit
 * JSON null replaces a default.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

data class ServiceModel (
        @SerializedName("data")
        var data: ArrayList<Services>? = ArrayList(),
        @SerializedName("result")
        var result: String? = "",
        @SerializedName("total")
        var total: Int? = 0,
        @SerializedName("message")
        var message: String?=""
)
