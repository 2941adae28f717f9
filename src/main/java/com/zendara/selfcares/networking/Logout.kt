/*
 * Declares the logout call: a form-encoded POST of the current access token that returns a
 * CommonResponse.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.CommonResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Logout {
    @FormUrlEncoded
    @POST("logout")
    fun logoutAsync(@Field("access_token") accessToken: String): Deferred<Response<CommonResponse>>
}
