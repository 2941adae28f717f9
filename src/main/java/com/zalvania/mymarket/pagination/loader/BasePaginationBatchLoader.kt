/*
 * Base for batch loaders that send several network queries together. prepareRequestBatch asks
 * getOperationIds for the keys and getQuery for each query, and stores each non-null query in the
 * batch under its key. getPagingParams turns a Bundle of filter values into SearchablePageArgs,
 * which subclasses can use when building their queries. It reads the Bundle with the keys declared
 * in BasePaginationLoader.
 */
package com.zalvania.mymarket.pagination.loader

import android.content.Context
import android.os.Bundle
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.core.BaseNetBatchLoader
import com.zalvania.mymarket.filter.FiltersFragment
import com.zalvania.mymarket.filter.sort.SortCriteria
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_CATEGORY_ID
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_LOCATION_ID
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_PAGE_SIZE
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_SEARCH
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_SORT_FIELD
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader.Companion.BUNDLE_SUBCATEGORY_ID
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import java.util.AbstractMap

abstract class BasePaginationBatchLoader<Model>(
    context: Context,
    args: Bundle?,
    api: MyMarketRepository,
    tokenDispatcher: AbsTokenDispatcher
) : BaseNetBatchLoader<Model>(context, args, api, tokenDispatcher) {
    /**
     * Get paging params.
     * @param args - input arguments.
     * @return paging parameters.
     */
    protected open fun getPagingParams(args: Bundle?): SearchablePageArgs {
        // Each filter is copied only when its key is present in the Bundle, so absent keys keep
        // the defaults of SearchablePageArgs; a null Bundle sets none of them. Integer ids are
        // stored as strings, so category 12 becomes "12".
        val output: SearchablePageArgs = SearchablePageArgs()

        if (args?.containsKey(BUNDLE_CATEGORY_ID) == true)
            output.categoryId = args.getInt(BUNDLE_CATEGORY_ID).toString()

        if (args?.containsKey(BUNDLE_SUBCATEGORY_ID) == true)
            output.subcategoryId = args.getInt(BUNDLE_SUBCATEGORY_ID).toString()

        if (args?.containsKey(BUNDLE_LOCATION_ID) == true)
            output.locationId = args.getInt(BUNDLE_LOCATION_ID).toString()

        if (args?.containsKey(BUNDLE_SEARCH) == true)
            output.search = args.getString(BUNDLE_SEARCH)

        // The sort code maps to a field name and a direction; for example, SORT_BY_PRICE_INCREASE
        // gives "price" ascending. A code that matches no branch still assigns a new SortCriteria
        // with its default fields.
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
        // Page size falls back to 25 when the key is missing or the Bundle is null.
        output.pageSize = args?.getInt(BUNDLE_PAGE_SIZE, 25) ?: 25

        return output
    }

    /**
     *  Return a list of operations.
     *  It use to prepare request batch.
     */
    abstract fun getOperationIds(): Array<String>

    /**
     * Return a network query by operation key.
     *
     * @param id - operation id.
     * @param args - input arguments.
     * @return a network request call.
     */
    abstract fun getQuery(id: String, args: Bundle?): AbsBaseNetBatchLoader.NetworkQuery<*>?

    final override fun prepareRequestBatch(
        batch: AbstractMap<String, AbsBaseNetBatchLoader.NetworkQuery<*>>?,
        args: Bundle?
    ) {
        // Queries are put in the order given by getOperationIds. A null from getQuery skips that
        // key, and a repeated id replaces the earlier query under the usual Map put rules. Nothing
        // is stored when batch is null.
        getOperationIds().forEach { operationKey ->
            getQuery(operationKey, args)?.also { query ->
                batch?.put(
                    operationKey,
                    query
                )
            }
        }

    }
}
