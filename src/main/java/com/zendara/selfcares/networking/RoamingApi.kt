/*
 * Declares a GET for roaming data that sends no token or other parameters.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.RoamingModel

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET

interface RoamingApi {
    @GET("roaming")
    fun getRoamingDataAsync(): Deferred<Response<RoamingModel>>
}
