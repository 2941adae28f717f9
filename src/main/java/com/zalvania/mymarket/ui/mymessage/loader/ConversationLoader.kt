/*
 * Loads one page of conversations and prepares each item for display before handing the page to
 * the pagination base class. getRequest builds the getConversations call from the paging
 * parameters in args. onSuccess sends a broadcast, formats each item's date into mStrDate and
 * rewrites mReceiver to the other participant, and then returns whatever super.onSuccess returns.
 */
package com.zalvania.mymarket.ui.mymessage.loader

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.jallania.corelib.db.AbsDb

import retrofit2.Call
import retrofit2.Response

class ConversationLoader(context: Context, args: Bundle?, api: MyMarketRepository, tokenDispatcher: AbsTokenDispatcher,
                         val mDb: AbsDb, val mProfileProxy: ProfileProxy) : BasePaginationLoader<ConversationModel, SearchablePageArgs>(context, args, api, tokenDispatcher) {

    override fun createArgument(): SearchablePageArgs {
        return SearchablePageArgs()
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<BasePaginationModel<ConversationModel>>> {
        return  mMarketApi.getConversations(getPagingParams(args))
    }

    override fun onSuccess(data: BaseResultModel<BasePaginationModel<ConversationModel>>?,
                           response: Response<BaseResultModel<BasePaginationModel<ConversationModel>>>?): BaseResultModel<BasePaginationModel<ConversationModel>> {

        // Every successful page load sends a broadcast with this action string before any items
        // are processed.
        context?.sendBroadcast(Intent("SomnetFirebaseMessagingService"))

        // moveToCollection is called before the loop, which then reads the collection.
        data?.data?.moveToCollection()
        data?.data?.collection?.forEach { model ->
            model.mStrDate = context?.let {
                Utils.formatTimeTwoLines(it, Utils.convertStringToDate(model.date).time)
            } ?: ""
            // Show the other participant of the conversation as receiver
            model.mReceiver = if (mProfileProxy.getNumber() == model.mReceiver) {
                // Example: own number "A", receiver "A", sender "B" gives mReceiver "B"; with
                // receiver "B" the value stays "B".
                model.mSender
            } else {
                model.mReceiver
            }
        }

        return super.onSuccess(data, response)
    }
}
