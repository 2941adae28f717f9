/*
 * Supplies chat message pages to the shared pagination base, fetching each page from the
 * conversation endpoint and stamping every returned message with a display hour derived from its
 * date. It allows only negative paging steps and sends a request on them.
 */
package com.zalvania.mymarket.ui.chat.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.chat.model.ChatArgument
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class ConversationDataSource(marketApi: MyMarketRepository, initialList: List<ChatMessageModel>?,
                             args: ChatArgument) :
        BasePaginationDataSource<ChatMessageModel, ChatArgument>(marketApi, initialList, args) {

	override fun getPageRequest(args: ChatArgument): Call<BaseResultModel<BasePaginationModel<ChatMessageModel>>> {
		// conversation pages are requested backwards, so the page number is negated
		args.pageNumber = args.pageNumber * -1
		return api.getConversation(args)
	}

	override fun onPostHandle(items: List<ChatMessageModel>, page: ChatArgument) {
		super.onPostHandle(items, page)
		items.forEach {
			// This runs after the base handling: the date string is parsed by Utils and
			// reformatted with Utils.hourFormat into hour.
			it.hour = Utils.hourFormat.format(Utils.convertStringToDate(it.date).time)
		}
	}

	override fun allowNegativeStep(): Boolean {
		return true
	}

	override fun allowPositiveStep(): Boolean {
		return false
	}

	override fun sendRequestOnNegative(): Boolean {
		return true
	}

}
