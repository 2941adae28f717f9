/*
 * Deletes a conversation on the server. getRequest packs the conversation id and type from the
 * loader arguments into a DeleteConversationModel and calls the delete endpoint. The response is
 * typed Void, so isExpectedResult accepts it without any check.
 */
package com.zalvania.mymarket.filter.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.filter.loader.model.DeleteConversationModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class DeleteConversationLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) :
    BaseNetLoader<Void>(context, args, api, tokenDispatcher) {
    companion object {
        const val BUNDLE_ID = "BUNDLE_ID"
        const val BUNDLE_TYPE = "BUNDLE_TYPE"
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        val model = DeleteConversationModel()
        // A null bundle or a missing key gives id 0 (the Bundle.getInt default), and that 0 is
        // sent as is.
        model.conversationId = args?.getInt(BUNDLE_ID) ?: 0
        // Falls back to the advertisement type when the bundle is null or holds no string under
        // this key.
        model.type = args?.getString(BUNDLE_TYPE) ?: AdvertModel.ADVERT_TYPE_ADVERTISEMENT
        return mMarketApi.deleteConversation(model)
    }

    override fun isExpectedResult(data: Void?): Boolean {
        return true
    }
}
