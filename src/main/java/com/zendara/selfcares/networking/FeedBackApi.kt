/*
 * Declares the feedback calls. Three GETs fetch the agent list, the subscription list and the
 * feedback check for a store, each passing the token as a query parameter. Form-encoded POSTs
 * submit a rating and comment for a store, an agent or an offer, and each names its target with
 * its own field: store_id, agent_id or offer_id. Ratings travel as strings.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.AgentFeedback
import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.StoreFeedback
import com.zendara.selfcares.responseModel.VasFeedback

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedBackApi {
    @GET("agent-list")
    fun getAgentListAsync(@Query("access_token") accessToken: String): Deferred<Response<AgentFeedback>>

    @GET("subscribe-list")
    fun getSubscribeListAsync(@Query("access_token") accessToken: String): Deferred<Response<VasFeedback>>

    /**
     * Both values are query parameters, so the store id goes in the URL rather than a body.
     */
    @GET("feedback-check")
    fun checkStoreFeedbackAsync(@Query("access_token") access_token: String, @Query("store_id") store_id: String): Deferred<Response<StoreFeedback>>

    @FormUrlEncoded
    @POST("storefeedback")
    fun storeAddAsync(@Field("access_token") authorization: String, @Field("rating") rating: String, @Field("comment") comment: String, @Field("store_id") storeId: String): Deferred<Response<CommonResponse>>

    @FormUrlEncoded
    @POST("agentfeedback")
        fun agentAddAsync(@Field("access_token") authorization: String, @Field("rating") rating: String, @Field("comment") comment: String, @Field("agent_id") agent_id: String): Deferred<Response<CommonResponse>>

    @FormUrlEncoded
    @POST("servicefeedback")
    fun vasAddAsync(@Field("access_token") authorization: String, @Field("rating") rating: String, @Field("comment") comment: String, @Field("offer_id") offer_id: String): Deferred<Response<CommonResponse>>

    /**
     * The token parameter is nullable, and Retrofit leaves a null form field out of the body, so
     * this call can be sent without access_token.
     */
    @FormUrlEncoded
    @POST("agent-no-available-mail")
    fun sendEmailAsync(@Field("access_token") authorization: String?, @Field("email") email: String, @Field("message") message: String): Deferred<Response<CommonResponse>>

}
