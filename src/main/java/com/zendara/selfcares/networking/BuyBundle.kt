/*
 * Declares the Retrofit call that buys a data bundle: a form-encoded POST of the access token and
 * offer id, returning a deferred CommonResponse.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.CommonResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface BuyBundle {
    @FormUrlEncoded
    @POST("sdf/data-bundle")
    fun getBundleAsync(@Field("access_token") authorization:String,@Field("offerId") offerId:String): Deferred<Response<CommonResponse>>
}
