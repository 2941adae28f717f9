/*
 * Fetches the pages of notifications that come after the first one by passing its page arguments
 * to the repository's getNotifications. The first page can arrive as initialList, and
 * NotificationsLoader fetches that page with the same call.
 */
package com.zalvania.mymarket.ui.notifications.datasource

import android.content.Context
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.notifications.model.NotificationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

/**
 * Pages through the user's notifications. Dates are left as sent; the adapter formats them.
 */
class NotificationDataSource(
    marketApi: MyMarketRepository,
    initialList: List<NotificationModel>?,
    args: SearchablePageArgs,
    val context: Context
) : BasePaginationDataSource<NotificationModel, SearchablePageArgs>(marketApi, initialList, args) {

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<NotificationModel>>> {
        // Returns the Retrofit Call without executing it, so running the call and reading the page
        // is left to the caller.
        return api.getNotifications(args)
    }
}
