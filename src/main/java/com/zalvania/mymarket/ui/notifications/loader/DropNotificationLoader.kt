/*
 * Builds the notification delete call from the loader's args and accepts whatever the reply
 * carries.
 */
package com.zalvania.mymarket.ui.notifications.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.notifications.model.NotificationId
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

/**
 * Deletes the notification whose id is stored as an Int under BUNDLE_NOTIFICATION.
 */
class DropNotificationLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetLoader<Void>(context, args, api, tokenDispatcher) {

    companion object {
        const val BUNDLE_NOTIFICATION = "BUNDLE_NOTIFICATION"
    }

    override fun getRequest(args: Bundle?): Call<BaseResultModel<Void>> {
        // Bundle.getInt returns 0 for a missing key, and a null bundle also falls back to 0, so
        // both cases send NotificationId(0).
        return mMarketApi.dropNotification(NotificationId(args?.getInt(BUNDLE_NOTIFICATION) ?: 0))
    }

    /**
     * The reply is typed Void, so there is no data to check and even a null body counts as
     * expected.
     */
    override fun isExpectedResult(data: Void?): Boolean {
        return true
    }
}
