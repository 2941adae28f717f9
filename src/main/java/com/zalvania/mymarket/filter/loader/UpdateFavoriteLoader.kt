/*
 * Adds an advert to the favourites or removes it, then starts CountingMessageService with the
 * market command once the call succeeds. The BUNDLE_ADD flag selects the add or delete endpoint.
 * Both endpoints receive a FavoriteModel that carries only the advert id.
 */
package com.zalvania.mymarket.filter.loader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.counter.CountingMessageService
import com.zalvania.mymarket.filter.loader.model.FavoriteModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call
import retrofit2.Response

class UpdateFavoriteLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) :
    BaseNetLoader<Void>(context, args, api, tokenDispatcher) {

    companion object {
        val BUNDLE_ID = "BUNDLE_ID"
        val BUNDLE_ADD = "BUNDLE_ADD"
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        val model = FavoriteModel()
        // A null bundle or a missing id gives 0, which is still sent.
        model.advertId = args?.getInt(BUNDLE_ID) ?: 0
        // A missing BUNDLE_ADD reads as false (the Bundle.getBoolean default), so the call becomes
        // a delete.
        return if (args!!.getBoolean(BUNDLE_ADD))
            mMarketApi.addFavorites(model)
        else
            mMarketApi.deleteFavorites(model)
    }

    override fun onSuccess(
        data: BaseResultModel<Void>?,
        response: Response<BaseResultModel<Void>>?
    ): BaseResultModel<Void> {
        // Runs only after a successful add or remove.
        val intent = Intent(context, CountingMessageService::class.java)
        intent.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
        // The context is nullable here. When it is null the service is not started, but the
        // success result is still returned.
        context?.startService(intent)
        return super.onSuccess(data, response)
    }

    /**
     * The response is typed Void, so any result is accepted without inspection.
     */
    override fun isExpectedResult(data: Void?): Boolean {
        return true
    }
}
