/*
 * Fetches the user's profile as a one-query batch under the key "profile" and stores it in the
 * MetaDataModel result. Before storing it, the phone number is replaced with the one held by
 * ProfileProxy. Every result is accepted as expected, so filtering on content is left to callers.
 */
package com.zalvania.mymarket.ui.create.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.core.BaseNetBatchLoader
import com.zalvania.mymarket.ui.create.model.MetaDataModel
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader.NetworkQuery
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Response
import java.util.AbstractMap

class MetaDataLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    val mProxy: ProfileProxy,
    tokenDispatcher : AbsTokenDispatcher
) : BaseNetBatchLoader<MetaDataModel>(context, args, api, tokenDispatcher) {

    /**
     * Accepts every key and payload, including null data.
     */
    override fun isExpectedResult(key: String?, data: Any?): Boolean {
        return true
    }

    override fun onSuccess(
        key: String?, dest: BaseResultModel<MetaDataModel>?,
        data: Any?,
        response: Response<out BaseResultModel<*>?>?
    ): BaseResultModel<MetaDataModel> {

        // Results under any other key pass straight to the base class without touching dest.
        if (key == "profile") {
            val profile = getData(data) as Profile
            // Overwrites whatever number the server returned with the locally held one.
            profile.phoneNumber = mProxy.getNumber()
            dest?.data?.profile = profile
        }

        return super.onSuccess(key, dest, data, response)
    }

    override fun prepareRequestBatch(
        batch: AbstractMap<String, NetworkQuery<*>>?,
        args: Bundle?
    ) {
        // This key must match the string compared in onSuccess, or the profile is never copied
        // into the result.
        batch?.put("profile", NetworkQuery(mMarketApi.getProfile()))
    }


}
