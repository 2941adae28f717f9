/*
 * Gson model of the store-list reply. latitude and longitude arrive as strings and must be parsed
 * before any numeric use.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Stores near a point. A Store travels between screens as a Serializable argument.
 */
data class MyStore(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("stores")
        val stores: ArrayList<Store>
    ) {
        /**
         * Every field except id is nullable, so screens showing a store must allow for a missing
         * name, address or position.
         */
        data class Store(
            @SerializedName("id")
            val id: String,
            @SerializedName("storeName")
            val storeName: String?,
            @SerializedName("address")
            val address: String?,
            @SerializedName("description")
            val description: String?,
            @SerializedName("latitude")
            val latitude: String?,
            @SerializedName("longitude")
            val longitude: String?
        ) : Serializable
    }
}
