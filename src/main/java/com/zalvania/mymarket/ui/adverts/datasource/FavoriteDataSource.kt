/*
 * Supplies pages of the user's favourite adverts to the shared pagination base, using
 * getFavoriteAdverts for each page request. After the base handling, onPostHandle marks every item
 * as an advert flagged as favourite and swaps its date for a relative time string, or for an empty
 * string when no context was supplied.
 */
package com.zalvania.mymarket.ui.adverts.datasource

import android.content.Context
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
 * Pagination data source implementation for favourite adverts.
 * This method got paginated response.
 */
class FavoriteDataSource(
    marketApi: MyMarketRepository,
    initialList: List<AdvertModel?>?,
    args: SearchablePageArgs,
    val context: Context?
) : BasePaginationDataSource<AdvertModel, SearchablePageArgs>(marketApi, initialList, args) {
    override fun onPostHandle(
        items: List<AdvertModel>,
        page: SearchablePageArgs
    ) {
        super.onPostHandle(items, page)
        for (model in items) {
            model.mMode = AdvertModel.MODE_ADVERT
            val date = if (context != null) Utils.convertStringToDate(model.date).time.let { d ->
                DateUtils.getRelativeTimeSpanString(d)?.toString()
            } else null
            model.date = date ?: ""
            // The flag is set here for every item, whatever value the response carried, since each
            // item in this list came from the favourites request.
            model.favourite = true
        }
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<AdvertModel>>> {
        return api.getFavoriteAdverts(args)
    }

}
