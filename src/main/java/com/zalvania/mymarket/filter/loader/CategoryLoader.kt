/*
 * Loads one page of categories through the pagination base. getRequest turns the loader arguments
 * into SearchablePageArgs with getPagingParams and sends the whole object to the category
 * endpoint. createArgument supplies the argument object that the base works with.
 */
package com.zalvania.mymarket.filter.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class CategoryLoader(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) :
    BasePaginationLoader<CategoryModel, SearchablePageArgs>(
        context,
        args,
        api,
        tokenDispatcher
    ) {

    override fun getRequest(args: Bundle?): Call<BaseResultModel<BasePaginationModel<CategoryModel>>> {
        val request: SearchablePageArgs = getPagingParams(args)
        return mMarketApi.getAllCategories(request)
    }

    /**
     * Returns a new empty SearchablePageArgs on every call for the pagination base to use as its
     * argument object.
     */
    override fun createArgument(): SearchablePageArgs {
        return SearchablePageArgs()
    }
}
