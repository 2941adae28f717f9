/*
 * Declares the what's-new GET, with the access token as a query parameter; WhatsNewFragment sends
 * it through ApiHelper.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.WhatsNew

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GetWhatsNew {
    @GET("whats-new")
    fun getWhatsNewAsync(@Query("access_token") accessToken:String):Deferred<Response<WhatsNew>>
}
