/*
 * Declares two form-encoded POSTs under sdf/, both authenticated by the access_token field. One
 * transfers an amount from an account to a receiver; the other fetches the account type.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.GetAccountType

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DataTransfer {
    /**
     * All four values are sent as strings, so the caller must format amount before the call.
     */
    @FormUrlEncoded
    @POST("sdf/datatransfer")
    fun dataTransferAsync(
            @Field("access_token") authorization: String,
            @Field("account") account: String,
            @Field("receiver") receiver: String,
            @Field("amount") amount: String): Deferred<Response<CommonResponse>>

    @FormUrlEncoded
    @POST("sdf/get-account-type")
    fun getAccountType(@Field("access_token") authorization: String): Deferred<Response<GetAccountType>>
}
