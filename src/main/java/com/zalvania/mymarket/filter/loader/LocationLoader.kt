/*
 * Loads one page of locations through the pagination base. getRequest turns the loader arguments
 * into SearchablePageArgs with getPagingParams, and createArgument provides the object that the
 * base uses.
 */
package com.zalvania.mymarket.filter.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class LocationLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) :
    BasePaginationLoader<LocationModel, SearchablePageArgs>(
        context,
        args,
        api,
        tokenDispatcher
    ) {

    override fun getRequest(args: Bundle?): Call<BaseResultModel<BasePaginationModel<LocationModel>>> {
        val request: SearchablePageArgs = getPagingParams(args)
        // Only the pages value reaches the endpoint, so the other fields of SearchablePageArgs are
        // not sent here, unlike the category loaders that pass the whole object.
        return mMarketApi.getLocations(request.pages)
    }

    /**
     * Returns a fresh empty SearchablePageArgs on every call for the pagination base to use.
     */
    override fun createArgument(): SearchablePageArgs {
        return SearchablePageArgs()
    }
}
