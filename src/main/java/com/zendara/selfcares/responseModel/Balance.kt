/*
 * Gson target for a balance response: the top-level data object holds a message, a status code and
 * a result with two lists, balance and internet entries. Both entry types carry the same four
 * fields.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so absent keys or null list elements come through as null and
 * callers must check each level.
 */
data class Balance(
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("messsage")
        val message: String?,
        @SerializedName("result")
        val result: Result?,
        @SerializedName("status_code")
        val statusCode: Int?
    ) {
        data class Result(
            @SerializedName("balance")
            val balanceData: List<BalanceData?>?,
            @SerializedName("internet")
            val internet: List<Internet?>?
        ) {
            data class BalanceData(
                @SerializedName("amountDouble")
                val amountDouble: Double?,
                @SerializedName("expireDate")
                val expireDate: String?,
                @SerializedName("initialAmount")
                val initialAmount: String?,
                @SerializedName("type")
                val type: String?
            )

            data class Internet(
                @SerializedName("amountDouble")
                val amountDouble: Double?,
                @SerializedName("expireDate")
                val expireDate: String?,
                @SerializedName("initialAmount")
                val initialAmount: String?,
                @SerializedName("type")
                val type: String?
            )
        }
    }
}
