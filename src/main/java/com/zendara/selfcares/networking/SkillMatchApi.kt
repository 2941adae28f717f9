/*
 * Declares the POST endpoints of a skill-match service for Retrofit. Each endpoint sends one
 * request object as the body and returns a Deferred that completes with the raw Response, so
 * callers await it and check the status and body themselves. The request types are nested data
 * classes, and some are shared: occupation and location lists both take GetOccupationRequest and
 * yield OccupationModel, and the booking and feedback lists both take MyBookingRequest.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.skillmatch.model.CommonResponseModel
import com.zendara.selfcares.skillmatch.model.MyBookingModel
import com.zendara.selfcares.skillmatch.model.MyFeedbackModel
import com.zendara.selfcares.skillmatch.model.OccupationModel
import com.zendara.selfcares.skillmatch.model.ServiceModel

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL of the instance that
 * creates this interface.
 */
interface SkillMatchApi {
    @POST("occupations/list")
    fun getOccupationList(@Body occupationReq: GetOccupationRequest): Deferred<Response<OccupationModel>>

    /**
     * Shares the occupation request and model types, so changing either one also changes this
     * call.
     */
    @POST("locations/list")
    fun getLocationList(@Body occupationReq: GetOccupationRequest): Deferred<Response<OccupationModel>>

    @POST("workers/list")
    fun getServiceList(@Body serviceRequest: GetServicesRequest): Deferred<Response<ServiceModel>>

    @POST("service/book")
    fun bookService(@Body bookServiceReq: BookServiceRequest): Deferred<Response<CommonResponseModel>>

    @POST("service/booking/list")
    fun getMyBooking(@Body myBookingReq: MyBookingRequest): Deferred<Response<MyBookingModel>>

    @POST("service/feedback/list")
    fun getMyFeedback(@Body myBookingReq: MyBookingRequest): Deferred<Response<MyFeedbackModel>>

    @POST("service/booking/change/status")
    fun changeBookingStatus(@Body changeStatusReq: ChangeBookingStatusRequest): Deferred<Response<CommonResponseModel>>

    @POST("service/feedback")
    fun submitFeedback(@Body submitFeedbackReq: SubmitFeedbackRequest): Deferred<Response<CommonResponseModel>>

    @POST("sms/send")
    fun sendSMS(@Body sendSmsRequest: SendSMSRequest): Deferred<Response<CommonResponseModel>>

    /**
     * start and length are sent as given, and nothing here keeps them non-negative.
     */
    data class GetOccupationRequest(
        var start: Int,
        var length: Int
    )

    data class GetServicesRequest(
        var start: Int,
        var length: Int,
        var occupationId: String,
        var locationId: String
    )

    data class BookServiceRequest(
        var msisdn: String,
        var date: String,
        var name: String,
        var address: String,
        var comment: String,
        var workerId: Int
    )

    data class MyBookingRequest(
        var msisdn: String,
        var start: Int,
        var length: Int
    )

    /**
     * status and id are free strings, and no allowed values are enforced on this side.
     */
    data class ChangeBookingStatusRequest(
        var msisdn: String,
        var status: String,
        var id: String
    )

    data class SubmitFeedbackRequest(
        var msisdn: String,
        var feedback: String,
        var id: String,
        var rating: Int
    )

    data class SendSMSRequest(
        var msisdn: String,
        var content: String
    )

}
