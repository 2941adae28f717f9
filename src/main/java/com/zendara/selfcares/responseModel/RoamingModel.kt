/*
 * Gson reply for roaming details. data and each of its fields may be missing, so all of them are
 * nullable.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * body is HTML.
 */
data class RoamingModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("imgUrl")
        val imgUrl: String?,
        @SerializedName("nameSom")
        val nameSom: String?,
        @SerializedName("body")
        val body: String?
    )
}
