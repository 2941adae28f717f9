/*
 * Gson model for the form-encoded unsubscribe reply, made of a numeric code, a message and an
 * empty data object.
 */
package com.zalvania.mymarket.api

import com.google.gson.annotations.SerializedName

data class CommonResponse(@SerializedName("code") val code: Int,
                          @SerializedName("data") val data: Data,
                          @SerializedName("message") val message: String ) {


    class Data {

    }

}
