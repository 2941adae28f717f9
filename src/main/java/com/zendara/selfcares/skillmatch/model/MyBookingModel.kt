/*
 * Wraps a booking list response: Gson fills data with MyBooking entries beside result, total and
 * message.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

data class MyBookingModel(
    @SerializedName("data")
    var `data`: ArrayList<MyBooking>? = ArrayList(),
    @SerializedName("result")
    var result: String? = "",
    @SerializedName("total")
    var total: Int?=0,
    @SerializedName("message")
    var message: String? = ""
)
