/*
 * Declares the promotions GET with the token as a query parameter. The response type is written in
 * full because it shares its simple name with this interface.
 */
package com.zendara.selfcares.networking

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface Promotions {
    @GET("promotions")
    fun getPromotionsAsync(@Query("access_token") accessToken:String): Deferred<Response<com.zendara.selfcares.responseModel.Promotions>>
}
