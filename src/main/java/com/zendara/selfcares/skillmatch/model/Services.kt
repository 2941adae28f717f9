package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

/**
 * One worker of workers/list. Missing keys keep these defaults; an explicit JSON null still
 * stores null.
 */
data class Services(
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("msisdn")
    var msisdn: String? = "",
    @SerializedName("firstName")
    var firstName: String? = "",
    @SerializedName("secondName")
    var secondName: String? = "",
    @SerializedName("thirdName")
    var thirdName: String? = "",
    @SerializedName("occupation")
    var occupation: String? = "",
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("averageRating")
    var averageRating: Float? = 0F
)
