package com.zalvania.mymarket.ui.home.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.home.model.SubscriptionArg
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

/**
 * Leaves the market's VAS offer. The offer name is asked from the market first, as
 * MyMarketHomeFragment.unsubscribeMarket does; the result envelope's result is "ok" on success.
 */
class UnsubscribeLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetLoader<Boolean>(context, args, api, tokenDispatcher) {

    /**
     * Runs on the loader's worker thread, so the offer name is fetched with a blocking call.
     */
    override fun getRequest(args: Bundle?): Call<BaseResultModel<Boolean>> {
        val arg = SubscriptionArg()
        arg.offer = mMarketApi.getMarketOfferName().execute().body()?.data ?: ""
        return mMarketApi.unsubscribe(arg)
    }
}
