/*
 * Declares the Retrofit calls for campaigns and contact groups, each returning a Deferred Response
 * for the caller to await. getCampaignTokenAsync sends only a user_id header. The other calls also
 * send a token header, and some add user_type. The two group-add calls choose their endpoint
 * through the action path segment, so one method serves any group/{action} route the caller
 * passes. Requests use three encodings: multipart with a part named data, JSON bodies built from
 * string maps, and a form field for deleting a campaign.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.AddCampaign
import com.zendara.selfcares.responseModel.AddGroupCSV
import com.zendara.selfcares.responseModel.AddGroupManual
import com.zendara.selfcares.responseModel.CampaignGroup
import com.zendara.selfcares.responseModel.CampaignList
import com.zendara.selfcares.responseModel.CampaignToken
import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.RequestAddCampaign
import com.zendara.selfcares.responseModel.ResponseUpdateCampaign

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface Campaign {

    /**
     * The only call here without a token header; it returns a CampaignToken.
     */
    @GET("user/userauth")
    fun getCampaignTokenAsync(@Header("user_id") userId: String): Deferred<Response<CampaignToken>>

    /**
     * prompt is a file part that carries its own part name; the converter serializes the body into
     * a part named data.
     */
    @Multipart
    @POST("campaign/addcampaign")
    fun addCampaignAsync(
        @Header("user_id") userId: String, @Header("token") token: String,
        @Part prompt: MultipartBody.Part, @Part("data") body: RequestAddCampaign
    ): Deferred<Response<AddCampaign>>

    /**
     * The explicit Content-Type marks the body as JSON. The converter serializes the whole map as
     * the request body, with keys chosen by the caller.
     */
    @Headers("Content-Type: application/json")
    @POST("dashboard/campaignlist")
    fun getCampaignListAsync(
        @Header("user_id") userId: String, @Header("token") token: String,
        @Header("user_type") type: String, @Body page: Map<String, String>
    ): Deferred<Response<CampaignList>>

    @GET("group/grouplist")
    fun getGroupListAsync(
        @Header("user_id") userId: String, @Header("token") token: String,
        @Header("user_type") type: String
    ): Deferred<Response<CampaignGroup>>

    /**
     * csv_file defaults to null. Retrofit skips a null part, so this request can carry only the
     * data part.
     */
    @Multipart
    @POST("group/{action}")
    fun addGroupCSVAsync(
        @Path("action") action: String,
        @Header("user_id") userId: String, @Header("token") token: String,
        @Part csv_file: MultipartBody.Part? = null, @Part("data") body: AddGroupCSV
    ): Deferred<Response<AddCampaign>>

    /**
     * Uses the same group/{action} route as the CSV variant but has no file part, so the form
     * carries only the serialized AddGroupManual.
     */
    @Multipart
    @POST("group/{action}")
    fun addGroupManualAsync(
        @Path("action") action: String,
        @Header("user_id") userId: String, @Header("token") token: String,
        @Part("data") body: AddGroupManual
    ): Deferred<Response<AddCampaign>>

    /**
     * The id map becomes the JSON body of the delete request.
     */
    @Headers("Content-Type: application/json")
    @POST("group/deletegroup")
    fun deleteGroupAsync(
        @Header("user_id") userId: String,
        @Header("token") token: String,
        @Body idMap: Map<String, String>
    ): Deferred<Response<AddCampaign>>

    /**
     * user_type defaults to customer. Because it comes before campaignId, a caller that relies on
     * the default must pass campaignId as a named argument.
     */
    @FormUrlEncoded
    @POST("campaign/deletecampaign")
    fun deleteCampaignAsync(
        @Header("user_id") userId: String, @Header("token") token: String,
        @Header("user_type") type: String = "customer",
        @Field("campaign_id") campaignId: String
    ): Deferred<Response<CommonResponse>>

    /**
     * prompt defaults to null, so an update can send only the data part.
     */
    @Multipart
    @POST("campaign/updatecampaign")
    fun updateCampaignAsync(
        @Header("user_id") userId: String, @Header("token") token: String,
        @Part prompt: MultipartBody.Part? = null, @Part("data") body: ResponseUpdateCampaign
    ): Deferred<Response<AddCampaign>>
}
