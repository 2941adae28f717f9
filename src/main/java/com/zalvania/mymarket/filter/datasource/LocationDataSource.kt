/*
 * Pages through locations by calling getLocations with only the pages part of the arguments.
 */
package com.zalvania.mymarket.filter.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

class LocationDataSource(
    marketApi: MyMarketRepository,
    initialList: List<LocationModel>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<LocationModel, SearchablePageArgs>(marketApi, initialList, args) {

    /**
     * Only args.pages reaches the request, so the other fields of SearchablePageArgs have no
     * effect on the locations returned.
     */
    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<LocationModel>>> {
        return api.getLocations(args.pages)
    }
}
