/*
 * Location paging source that enables the base class's negative step. For the page numbered -1, it
 * puts an "All locations" entry with id -1 at the top of the page's items.
 */
package com.zalvania.mymarket.filter.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class LocationWithAllDataSource(
    marketApi: MyMarketRepository,
    initialList: List<LocationModel>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<LocationModel, SearchablePageArgs>(marketApi, initialList, args) {

    override fun onPostHandle(items: List<LocationModel>, page: SearchablePageArgs) {
        // The base handling runs first; after that, the extra entry is inserted at index 0, ahead
        // of every server item on the page.
        super.onPostHandle(items, page)
        // Only page -1 gets the entry, and the insert needs items to be a list that accepts add,
        // or the call throws.
        if (page.pageNumber == -1) {
            (items as MutableList).add(0, LocationModel().also { it.id = -1; it.name = "All locations" })
        }
    }

    override fun allowNegativeStep(): Boolean {
        return true
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<LocationModel>>> {
        return api.getLocations(args.pages)
    }
}
