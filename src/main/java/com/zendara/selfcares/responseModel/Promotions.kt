/*
 * Gson reply listing promotion images. The list, and any entry's image file, may be null.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

data class Promotions(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: List<Data>?
) {
    data class Data(
        @SerializedName("mobileImageFile")
        val mobileImageFile: String?
    )
}
