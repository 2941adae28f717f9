package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Account types for data transfer. A type with subtypes is sent as the account of the subtype
 * chosen by its price.
 */
data class GetAccountType(
    @SerializedName("data")
    val data: List<Data>?
) {
    data class Data(
        @SerializedName("type")
        val type: String,
        @SerializedName("account")
        val account: String,
        @SerializedName("subTypes")
        val subTypes: List<SubType>?
    ) {
        data class SubType(
            @SerializedName("price")
            val price: String,
            @SerializedName("account")
            val account: String
        )
    }
}
