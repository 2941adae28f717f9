/*
 * Loads conversations page by page and prepares each loaded item for display. getPageRequest
 * builds the call from the page arguments. onPostHandle then runs after the base handling and
 * fills in each item's formatted date and displayed receiver. Without a context the dates stay
 * empty strings.
 */
package com.zalvania.mymarket.ui.mymessage

import android.content.Context
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.jallania.corelib.db.AbsDb
import retrofit2.Call

class ConversationDataSource(
    marketApi: MyMarketRepository,
    initialList: List<ConversationModel>?,
    args: SearchablePageArgs,
    val mDb: AbsDb,
    val mProfileProxy: ProfileProxy,
    val context: Context?
) :
    BasePaginationDataSource<ConversationModel, SearchablePageArgs>(
        marketApi,
        initialList,
        args
    ) {

    /**
     * Returns the call without executing it; the base class decides when to run it.
     */
    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<ConversationModel>>> {
        return api.getConversations(args)
    }

    /**
     * The item fields are filled in only after the base class has handled the page.
     */
    override fun onPostHandle(items: List<ConversationModel>, page: SearchablePageArgs) {
        super.onPostHandle(items, page)
        items.forEach {

            // Items are changed in place. If the profile number is A and an item has sender B and
            // receiver A, its mReceiver becomes B; an item whose receiver is B is left unchanged.
            it.apply {
                // The raw date string is parsed and then reformatted; a null context yields "".
                mStrDate = context?.let { ctx ->
                    Utils.formatTimeTwoLines(ctx, Utils.convertStringToDate(date).time)
                } ?: ""
                // Show the other participant of the conversation as receiver, as the first page does.
                mReceiver =
                    if (mProfileProxy.getNumber().equals(mReceiver)) mSender else mReceiver
            }
        }
    }
}
