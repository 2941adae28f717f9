/*
 * Loads conversation pages for a loader, building the request from a Bundle and post-processing
 * each response before the base class handles it. getRequest fills the paging arguments with the
 * conversation id and type from the Bundle. onSuccess asks CountingMessageService to update the
 * market batch, sets each message's hour, sorts message headers, and then defers to the base.
 */
package com.zalvania.mymarket.ui.chat.loader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.counter.CountingMessageService
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.chat.model.ChatArgument
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.jallania.corelib.db.AbsDb
import retrofit2.Call
import retrofit2.Response

class ConversationDataLoader(context: Context, args: Bundle?, api: MyMarketRepository,
                             tokenDispatcher: AbsTokenDispatcher, val mDb: AbsDb) : BasePaginationLoader<ChatMessageModel, ChatArgument>(context, args, api, tokenDispatcher) {

    override fun getRequest(args: Bundle?): Call<BaseResultModel<BasePaginationModel<ChatMessageModel>>> {
        val pagingParams = getPagingParams(args)
        // A missing Bundle or key gives an id of 0 and an empty type.
        pagingParams.conversationId = args?.getInt(BUNDLE_CONVERSATION_ID, 0) ?: 0
        pagingParams.type = args?.getString(BUNDLE_CONVERSATION_TYPE, "") ?: ""
        return mMarketApi.getConversation(pagingParams)
    }

    override fun onSuccess(data: BaseResultModel<BasePaginationModel<ChatMessageModel>>?, response: Response<BaseResultModel<BasePaginationModel<ChatMessageModel>>>?): BaseResultModel<BasePaginationModel<ChatMessageModel>> {
        var intent = Intent(context, CountingMessageService::class.java)
        intent.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
        // The service is started even when data is null, before any message is processed.
        context.startService(intent)
        data?.data?.data?.forEach {
            it.hour = Utils.hourFormat.format(Utils.convertStringToDate(it.date).time)
        }
        // This runs after every hour is set, on the same list that is later passed to
        // super.onSuccess.
        data?.data?.data?.let {
            Utils.sortMessagesHeaders(context, it)
        }
        return super.onSuccess(data, response)
    }

    /**
     * Supplies the ChatArgument type whose conversationId and type fields getRequest fills.
     */
    override fun createArgument(): ChatArgument {
        return ChatArgument()
    }

    companion object {
        const val BUNDLE_CONVERSATION_ID: String = "BUNDLE_CONVERSATION_ID"
        const val BUNDLE_CONVERSATION_TYPE: String = "BUNDLE_CONVERSATION_TYPE"
    }
}
