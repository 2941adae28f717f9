/*
 * Base for loaders that fetch one BasePaginationModel page and turn a Bundle of filters into page
 * arguments. Subclasses supply the argument object through createArgument. getPagingParams fills
 * it from the Bundle keys declared in the companion, which BasePaginationBatchLoader also reads.
 */
package com.zalvania.mymarket.pagination.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.filter.FiltersFragment
import com.zalvania.mymarket.filter.sort.SortCriteria
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher

/**
 * A abstract base pagination loader.
 * @param Model - list model.
 */
abstract class BasePaginationLoader<Model, Argument : SearchablePageArgs>(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetLoader<BasePaginationModel<Model>>(context, args, api, tokenDispatcher) {

    /**
     * Bundle keys shared by both pagination loaders. The ids and the sort code are read as Int,
     * and the search text as String.
     */
    companion object {
        const val BUNDLE_CATEGORY_ID = "BUNDLE_CATEGORY_ID"
        const val BUNDLE_LOCATION_ID = "BUNDLE_LOCATION_ID"
        const val BUNDLE_PAGE_SIZE = "BUNDLE_PAGE_SIZE"
        const val BUNDLE_SEARCH = "BUNDLE_SEARCH"
        const val BUNDLE_SUBCATEGORY_ID = "BUNDLE_SUBCATEGORY_ID"
        const val BUNDLE_SORT_FIELD = "BUNDLE_SORT_FIELD"
        const val BUNDLE_SORT_ASCENDING = "BUNDLE_SORT_ASCENDING"
    }


    /**
     * getPagingParams calls this once on each run and fills the returned object in place.
     */
    protected abstract fun createArgument(): Argument

    /**
     * Get paging params.
     * @param args - input arguments.
     * @return paging parameters.
     */
    protected open fun getPagingParams(args: Bundle?): Argument {
        // Unlike the batch loader, this treats an id as absent when it reads as -1, so a stored -1
        // is skipped just like a missing key. For example, category 7 becomes "7".
        val output = createArgument()

        if ((args?.getInt(BUNDLE_CATEGORY_ID, -1) ?: -1) != -1)
            output.categoryId = args?.getInt(BUNDLE_CATEGORY_ID).toString()

        if ((args?.getInt(BUNDLE_SUBCATEGORY_ID, -1) ?: -1) != -1)
            output.subcategoryId = args?.getInt(BUNDLE_SUBCATEGORY_ID).toString()

        if ((args?.getInt(BUNDLE_LOCATION_ID, -1) ?: -1) != -1)
            output.locationId = args?.getInt(BUNDLE_LOCATION_ID).toString()

        // A missing search key reads as the empty default, so search stays unset.
        if(args?.getString(BUNDLE_SEARCH, "") != "")
            output.search = args?.getString(BUNDLE_SEARCH)


        // Sort and page size follow the same rules as in BasePaginationBatchLoader: a code that
        // matches no branch still assigns a default SortCriteria, and page size falls back to 25.
        if (args?.containsKey(BUNDLE_SORT_FIELD) == true) {
            val criteria: SortCriteria = SortCriteria()
            when (args.getInt(BUNDLE_SORT_FIELD)) {
                FiltersFragment.SORT_BY_DATE_DECREASE -> {
                    criteria.entityFieldName = "date"
                    criteria.isSortAscending = false
                }
                FiltersFragment.SORT_BY_DATE_INCREASE -> {
                    criteria.entityFieldName = "date"
                    criteria.isSortAscending = true
                }
                FiltersFragment.SORT_BY_PRICE_DECREASE -> {
                    criteria.entityFieldName = "price"
                    criteria.isSortAscending = false
                }
                FiltersFragment.SORT_BY_PRICE_INCREASE -> {
                    criteria.entityFieldName = "price"
                    criteria.isSortAscending = true
                }
            }
            output.sortCriteria = criteria

        }
        output.pageSize = args?.getInt(BUNDLE_PAGE_SIZE, 25) ?: 25

        return output
    }
}
