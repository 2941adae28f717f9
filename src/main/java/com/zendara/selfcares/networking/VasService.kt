/*
 * Declares form-encoded POST calls that check, subscribe to and unsubscribe from an offer. Each
 * sends a token and an offer name and returns a Deferred Response for the caller to await, and
 * only the check returns VasCheckResponse.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.VasCheckResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface VasService {
    /**
     * The authorization value goes into the form body as the access_token field, next to offer,
     * not as a header.
     */
    @FormUrlEncoded
    @POST("sdf/check")
    fun vasCheckAsync(@Field("access_token") authorization: String,
                                     @Field("offer") offer: String)
            : Deferred<Response<VasCheckResponse>>

    @FormUrlEncoded
    @POST("sdf/subscribe")
    fun vasSubscribeAsync(@Field("access_token") authorization: String,
                     @Field("offer") offer: String)
            : Deferred<Response<CommonResponse>>

    @FormUrlEncoded
    @POST("sdf/unsubscribe")
    fun vasUnsubscribeAsync(@Field("access_token") authorization: String,
                     @Field("offer") offer: String)
            : Deferred<Response<CommonResponse>>
}
