/*
 * Supplies pages of the user's own buy requests to the shared pagination base, with getPageRequest
 * building the call through getMyBuyRequests. After the base handling, onPostHandle tags each item
 * as a buy request and replaces its date with a relative time phrase.
 */
package com.zalvania.mymarket.ui.adverts.datasource

import android.text.format.DateUtils
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Call

/**
 * Pagination data source implementation for the user's own buy requests.
 * This method got paginated response.
 */
class MyBuyRequestsDataSource(
    marketApi: MyMarketRepository,
    initialList: List<AdvertModel?>?,
    args: SearchablePageArgs
) : BasePaginationDataSource<AdvertModel, SearchablePageArgs>(marketApi, initialList, args) {

    override fun onPostHandle(
        items: List<AdvertModel>,
        page: SearchablePageArgs
    ) {
        super.onPostHandle(items, page)
        for (model in items) {
            // The mode is set here for each item rather than taken from the response.
            model.mMode = AdvertModel.MODE_BUY_REQUEST
            // If the span string is null the date becomes empty rather than keeping the raw value.
            model.date =
                DateUtils.getRelativeTimeSpanString(Utils.convertStringToDate(model.date).time)
                    ?.toString() ?: ""
        }
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<AdvertModel>>> {
        return api.getMyBuyRequests(args)
    }


}
