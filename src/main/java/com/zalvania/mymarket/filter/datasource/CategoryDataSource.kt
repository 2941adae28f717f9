/*
 * Pages through categories by sending the full search-page arguments to getAllCategories. The base
 * class receives the API, an optional initial list and the args.
 */
package com.zalvania.mymarket.filter.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class CategoryDataSource(
    marketApi: MyMarketRepository,
    initialList: List<CategoryModel>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<CategoryModel, SearchablePageArgs>(marketApi, initialList, args) {

    /**
     * The whole args object is sent, unlike the location sources, which pass only args.pages.
     */
    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<CategoryModel>>> {
        return api.getAllCategories(args)
    }
}
