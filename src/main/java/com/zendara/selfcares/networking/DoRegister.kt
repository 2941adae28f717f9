package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.Register
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sign-up of a new number; no token exists yet. The email may be empty.
 */
interface DoRegister {
    @FormUrlEncoded
    @POST("register")
    fun doRegisterAsync(
        @Field("mobile") mobile: String,
        @Field("name") name: String,
        @Field("email") email: String
    ): Deferred<Response<Register>>
}
