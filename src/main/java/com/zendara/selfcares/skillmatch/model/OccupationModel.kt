/*
 * Holds a Gson-parsed occupation list response; each "data" entry becomes an Occupation, beside
 * result, message and total.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

data class OccupationModel(
    @SerializedName("data")
    var data: ArrayList<Occupation>? = ArrayList(),
    @SerializedName("result")
    var result: String? = "",
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("total")
    var total: Int? = 0
)
