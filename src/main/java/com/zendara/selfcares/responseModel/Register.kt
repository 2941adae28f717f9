/*
 * Gson reply of the register call: only its code and message.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

data class Register(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String
)
