/*
 * Holds one feedback record as Gson parses it: worker and booking details plus an integer rating.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin emits a no-argument constructor, so keys missing from the
 * JSON keep these defaults.
 */
data class Feedback (
    @SerializedName("bookingDate")
     var bookingDate: String? = "",
    @SerializedName("feedback")
     var feedback: String? = "",
    @SerializedName("feedbackDate")
     var feedbackDate: String? = "",
    @SerializedName("location")
     var location: String? = "",
    @SerializedName("msisdn")
     var msisdn: String? = "",
    @SerializedName("occupation")
     var occupation: String? = "",
    @SerializedName("rating")
     var rating: Int? = 0,
    @SerializedName("workerFirstName")
     var workerFirstName: String? = "",
    @SerializedName("workerLastName")
     var workerLastName: String? = ""
)
