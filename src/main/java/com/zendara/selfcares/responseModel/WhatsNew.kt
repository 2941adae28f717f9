/*
 * Gson model of the what's-new reply: one headline and a list of features, each holding a nullable
 * desc, so either part may be absent.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * whatsNew holds the headline text, features one text per row.
 */
data class WhatsNew(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("whatsNew")
        val whatsNew: Headline?,
        @SerializedName("features")
        val features: ArrayList<Feature>?
    ) {
        /**
         * Headline and Feature have the same shape but stay separate types for the two JSON
         * objects.
         */
        data class Headline(
            @SerializedName("desc")
            val desc: String?
        )

        data class Feature(
            @SerializedName("desc")
            val desc: String?
        )
    }
}
