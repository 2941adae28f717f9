/*
 * Declares the profile calls: fetching the current user by token, uploading an avatar, updating
 * name, email and distance, and registering a Firebase token. Each uses a different encoding: a
 * query parameter for the GET, multipart for the avatar, and form fields for the PUT and the token
 * update.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.Avatar
import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.MyProfile

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface MyProfileDetail {
    @GET("me")
    fun getMyProfileAsync(@Query("access_token") accessToken: String): Deferred<Response<MyProfile>>

    /**
     * In this multipart call the token must be wrapped in a RequestBody part, while img supplies
     * its own part name and file body.
     */
    @Multipart
    @POST("me/avater/update")
    fun updateAvatarAsync(@Part("access_token") accessToken: RequestBody, @Part img: MultipartBody.Part): Deferred<Response<Avatar>>

    /**
     * distance is nullable, and a null value is left out of the form.
     */
    @FormUrlEncoded
    @PUT("me/basic-info/update")
    fun updateMyProfileAsync(@Field("access_token") accessToken: String, @Field("name") username: String, @Field("email") email: String, @Field("distance") distance: String?): Deferred<Response<MyProfile>>

    @POST("user/update-firebase-token")
    @FormUrlEncoded
    fun updateFirebaseTokenAsync(@Field("access_token") accessToken: String, @Field("firebase_token") firebaseToken: String): Deferred<Response<CommonResponse>>
}
