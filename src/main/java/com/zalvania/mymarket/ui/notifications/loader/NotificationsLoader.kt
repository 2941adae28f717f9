/*
 * Loads the first notifications page. It builds paging arguments from the Bundle and sends them to
 * getNotifications, the same endpoint that NotificationDataSource uses for later pages.
 */
package com.zalvania.mymarket.ui.notifications.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.notifications.model.NotificationModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

/**
 * Loads the first page of notifications; the data source fetches the pages after it.
 */
class NotificationsLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BasePaginationLoader<NotificationModel, SearchablePageArgs>(context, args, api, tokenDispatcher) {

    override fun getRequest(args: Bundle?): Call<BaseResultModel<BasePaginationModel<NotificationModel>>> {
        // The Bundle reaches the request only through getPagingParams from the base loader.
        return mMarketApi.getNotifications(getPagingParams(args))
    }

    /**
     * Returns a new SearchablePageArgs on each call, the argument type that NotificationDataSource
     * also pages with.
     */
    override fun createArgument(): SearchablePageArgs {
        return SearchablePageArgs()
    }
}
