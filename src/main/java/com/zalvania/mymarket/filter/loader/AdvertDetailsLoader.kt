/*
 * Fetches a single advert or buy request by id and returns it as an AdvertModel. getRequest reads
 * the id and mode from the loader arguments, picks the endpoint and stores the mode. onSuccess
 * later writes that mode onto the returned model, so getRequest has to run before onSuccess.
 */
package com.zalvania.mymarket.filter.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.RepublishModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call
import retrofit2.Response

class AdvertDetailsLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) :
    BaseNetLoader<AdvertModel>(context, args, api, tokenDispatcher) {

    companion object {
        const val BUNDLE_ID = "BUNDLE_MODE"
        const val BUNDLE_MODE = "BUNDLE_TYPE"
    }

    /**
     * Set in getRequest and read back in onSuccess; stays 0 until a request has been built.
     */
    private var mode = 0

    override fun getRequest(args: Bundle?): Call<BaseResultModel<AdvertModel>>? {
        val body = RepublishModel()
        // A null bundle or a missing key gives id 0, which is still sent.
        body.id = args?.getInt(BUNDLE_ID) ?: 0
        mode = args!!.getInt(BUNDLE_MODE)
        // The buy-request mode loads buy request details instead of advert details
        return if (mode == AdvertModel.MODE_BUY_REQUEST) mMarketApi.getBuyRequestDetails(
            body
        ) else mMarketApi.getAdvertDetails(body)
    }

    override fun onSuccess(
        data: BaseResultModel<AdvertModel>?,
        response: Response<BaseResultModel<AdvertModel>>?
    ): BaseResultModel<AdvertModel> {
        // Tags the result with the mode it was requested in; nothing is set when the response data
        // or its inner model is null.
        data?.data?.mMode = mode
        return super.onSuccess(data, response)
    }

    /**
     * Accepts every result, null included, without inspecting it.
     */
    override fun isExpectedResult(data: AdvertModel?): Boolean {
        return true
    }
}
