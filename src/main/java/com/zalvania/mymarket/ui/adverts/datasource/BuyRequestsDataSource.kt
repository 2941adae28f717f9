/*
 * Supplies pages of all buy requests to the shared pagination base: getPageRequest turns the
 * search args into the API call, and onPostHandle, after the base handling, marks each returned
 * item as a buy request and rewrites its raw date string in place as a relative time such as "3
 * hours ago".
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
 * Pagination data source implementation for all buy requests.
 * This method got paginated response.
 */
class BuyRequestsDataSource(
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
            model.mMode = AdvertModel.MODE_BUY_REQUEST
            // There is no context check here, so conversion is attempted for every item; an empty
            // string is stored only if the span string is null.
            model.date =
                DateUtils.getRelativeTimeSpanString(Utils.convertStringToDate(model.date).time)
                    ?.toString() ?: ""
        }
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<AdvertModel>>> {
         return api.getAllBuyRequests(args)
    }
}
