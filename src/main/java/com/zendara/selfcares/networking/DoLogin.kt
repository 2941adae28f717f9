/*
 * Declares the two steps of OTP login. requestOtpAsync posts the mobile number. doLoginAsync then
 * posts grant_type and the client id and secret, with the mobile as username and the OTP code as
 * password, and returns a Login.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.Login

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DoLogin {
    @FormUrlEncoded
    @POST("otp-request")
    fun requestOtpAsync(@Field("mobile") mobile: String): Deferred<Response<CommonResponse>>

    @FormUrlEncoded
    @POST("login")
    fun doLoginAsync(
            @Field("grant_type") grantType: String, @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String, @Field("password") otpCode: String,
            @Field("username") mobile: String): Deferred<Response<Login>>
}
