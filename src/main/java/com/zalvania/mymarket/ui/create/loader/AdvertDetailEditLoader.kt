/*
 * Loads one advert or buy request for editing and wraps it as an editable model.
 * prepareRequestBatch reads the id and mode from the arguments, stores the mode in a private
 * field, and queues a single query under the key "advert". onSuccess reads that same field to
 * stamp the mode on the received model and its editable copy, then hands off to the base class.
 * The field must therefore be set before any result is handled.
 */
package com.zalvania.mymarket.ui.create.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetBatchLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.AdvertIdModel
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import com.zalvania.mymarket.ui.create.model.RealEditableAdvert
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader.NetworkQuery
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Response
import java.util.AbstractMap

class AdvertDetailEditLoader(context: Context, args: Bundle?, api: MyMarketRepository, tokenDispatcher
: AbsTokenDispatcher) : BaseNetBatchLoader<RealEditableAdvert>(context, args, api, tokenDispatcher) {

    override fun onSuccess(
        key: String?,
        dest: BaseResultModel<RealEditableAdvert>?,
        data: Any?,
        response: Response<out BaseResultModel<*>?>?
    ): BaseResultModel<RealEditableAdvert> {

        // Assumes the payload is the advert query's model, since it is the only batch entry; any
        // other type throws ClassCastException here.
        val advertModel = getData(data) as AdvertModel

        advertModel.mMode = mode
        // The mode is set on the source before copying and again on the copy afterwards. If dest
        // or its data is null, nothing is stored, but the base result is still returned.
        dest?.data?.advertModel = EditableAdvert.createEditable(advertModel)
        dest?.data?.advertModel?.mMode = mode
        return super.onSuccess(key, dest, data, response)

    }

    override fun prepareRequestBatch(
        batch: AbstractMap<String, NetworkQuery<*>>?,
        args: Bundle?
    ) {

        val idModel = AdvertIdModel()

        // A null bundle or a missing id both yield -1.
        idModel.id = args?.getInt(BUNDLE_ID, -1) ?: -1

        mode = 0

        // Mode 1 loads an advert, anything else (or no arguments) loads a buy request
        val requestedMode = args?.getInt(BUNDLE_MODE)
        // Bundle.getInt returns 0 for a missing key, so requestedMode is null only when args
        // itself is null.
        if (requestedMode == null || requestedMode != AdvertModel.MODE_ADVERT) {
            mode = AdvertModel.MODE_BUY_REQUEST
            batch?.put("advert", NetworkQuery(mMarketApi.getBuyRequestDetails(idModel)))
        } else {
            mode = AdvertModel.MODE_ADVERT
            batch?.put("advert", NetworkQuery(mMarketApi.getAdvertDetails(idModel)))
        }
    }

    /**
     * Written by prepareRequestBatch and read by onSuccess; 0 is only the value before the first
     * request is prepared.
     */
    private var mode : Int = 0

    companion object {
        const val BUNDLE_ID = "BUNDLE_ID"
        const val BUNDLE_MODE = "BUNDLE_MODE"
    }


}
