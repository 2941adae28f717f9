/*
 * Category paging source that sends the same getAllCategories request as CategoryDataSource and
 * also enables the base class's negative step.
 */
package com.zalvania.mymarket.filter.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class CategoryWithAllDataSource(
    marketApi: MyMarketRepository,
    initialList: List<CategoryModel>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<CategoryModel, SearchablePageArgs>(marketApi, initialList, args) {

    /**
     * Returning true here is the only difference from CategoryDataSource; what a negative step
     * does is decided in BasePaginationDataSource.
     */
    override fun allowNegativeStep(): Boolean {
        return true
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<CategoryModel>>> {
        return api.getAllCategories(args)
    }
}
