/*
 * Pages through subcategories by passing the full search-page arguments to getAllSubCategories;
 * apart from the endpoint, it matches CategoryDataSource.
 */
package com.zalvania.mymarket.filter.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class SubCategoryDataSource(
    marketApi: MyMarketRepository,
    initialList: List<CategoryModel>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<CategoryModel, SearchablePageArgs>(marketApi, initialList, args) {

    /**
     * The request is built from args alone, so anything that narrows the subcategories must
     * already be set in it.
     */
    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<CategoryModel>>> {
        return api.getAllSubCategories(args)
    }
}
