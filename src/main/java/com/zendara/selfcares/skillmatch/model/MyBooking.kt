/*
 * One booking as Gson reads it: worker id, name, occupation and average rating beside the
 * booking's uuid, date, status, location, comment and feedback flag.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults, such as false for hasFeedback; an explicit JSON null still
 * stores null.
 */
data class MyBooking (
    @SerializedName("averageRating")
     var averageRating: Float? = 0F,
    @SerializedName("bookingDate")
     var bookingDate: String? = "",
    @SerializedName("comment")
     var comment: String? = "",
    @SerializedName("hasFeedback")
     var hasFeedback: Boolean? = false,
    @SerializedName("location")
     var location: String? = "",
    @SerializedName("msisdn")
     var msisdn: String? = "",
    @SerializedName("occupation")
     var occupation: String? = "",
    @SerializedName("status")
     var status: String? = "",
    @SerializedName("uuid")
     var uuid: String? = "",
    @SerializedName("workerFirstName")
     var workerFirstName: String? = "",
    @SerializedName("workerId")
     var workerId: Int? = 0,
    @SerializedName("workerLastName")
     var workerLastName: String? = ""
)
