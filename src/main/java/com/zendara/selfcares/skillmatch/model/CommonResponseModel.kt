/*
 * Gson fills this generic reply's data, result and message fields from same-named JSON keys.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

data class CommonResponseModel (
    @SerializedName("data")
     var data: String? = "",
    @SerializedName("result")
     var result: String? = "",
    @SerializedName("message")
     var message: String? = ""
)
