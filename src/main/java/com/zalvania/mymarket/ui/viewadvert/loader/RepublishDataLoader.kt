/*
 * Builds the call that republishes either an advert or a buy request, taking the id and the mode
 * from the args Bundle under the companion keys.
 */
package com.zalvania.mymarket.ui.viewadvert.loader

import android.content.Context
import android.os.Bundle

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.create.model.RepublishModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel

import retrofit2.Call

class RepublishDataLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetLoader<Void>(context, args, api, tokenDispatcher) {
    companion object {
        /**
         * The caller fills the args Bundle under these keys.
         */
        val BUNDLE_MODE = "BUNDLE_MODE"
        val BUNDLE_ID = "BUNDLE_ID"
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        val model = RepublishModel()
        // A null Bundle gives 0, and so does a missing key, because getInt defaults to 0.
        model.id = args?.getInt(BUNDLE_ID) ?: 0
        val mode = args?.getInt(BUNDLE_MODE)
        // Only mode 1 selects the advert call; any other value, a missing key or a null Bundle
        // selects the buy request call.
        return if (mode == 1) {
            mMarketApi.republishAdvert(model)
        } else {
            mMarketApi.republishBuyRequest(model)
        }
    }
}
