/*
 * Republishes an advert or a buy request by id. It uses the same rule as the drop loader:
 * MODE_ADVERT selects the advert call, and anything else or a null bundle selects the buy-request
 * call. Every response is treated as expected.
 */
package com.zalvania.mymarket.ui.create.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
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

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        val model = RepublishModel()

        // The id is 0 when args is null or the key is absent.
        model.id = args?.getInt(BUNDLE_ID)?:0

        // The elvis fallback only applies when args is null, since getInt never returns null.
        return args?.getInt(BUNDLE_MODE)?.let {
            when (it) {
                AdvertModel.MODE_ADVERT -> mMarketApi.republishAdvert(model)
                else -> mMarketApi.republishBuyRequest(model)
            }
        }?: mMarketApi.republishBuyRequest(model)
    }

    /**
     * Any outcome, including null data, is accepted.
     */
    override fun isExpectedResult(data: Void?): Boolean {
        return true
    }

    companion object {

        /**
         * These keys have the same string values as the keys in AdvertDetailEditLoader.
         */
        val BUNDLE_MODE = "BUNDLE_MODE"
        val BUNDLE_ID = "BUNDLE_ID"

    }
}
