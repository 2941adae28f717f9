/*
 * Deletes an advert or a buy request by id through one API call chosen by the mode argument. A
 * null bundle or any mode other than MODE_ADVERT selects the buy-request call, and success means
 * the response carries no data.
 */
package com.zalvania.mymarket.ui.create.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.DropEntity
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class DropAdvertEntityLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetLoader<Void>(context, args, api, tokenDispatcher) {

    /**
     * Only a null body counts as the expected result.
     */
    override fun isExpectedResult(data: Void?): Boolean {
        return data == null
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        // The id is 0 if args is null, and also when the key is missing, because getInt defaults
        // to 0.
        val dropEntity = DropEntity(args?.getInt(BUNDLE_ID)?:0)
        return args?.getInt(BUNDLE_ADVERT_MODE)?.let {
            when (it) {
                AdvertModel.MODE_ADVERT -> mMarketApi.dropAdvert(dropEntity)
                else -> mMarketApi.dropBuyRequest(dropEntity)
            }
        } ?: mMarketApi.dropBuyRequest(dropEntity)
    }

    companion object {
        const val BUNDLE_ID = "BUNDLE_ID"
        const val BUNDLE_ADVERT_MODE = "BUNDLE_ADVERT_MODE"
    }

}
