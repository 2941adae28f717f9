/*
 * Supplies pages of all adverts to the shared pagination base: getPageRequest turns the search
 * args into the API call, and onPostHandle rewrites each returned item after the base handling has
 * run. Each item is marked as an advert, and its date is replaced by a relative time string such
 * as "3 hours ago", or by an empty string when no context was given.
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
 * Pagination data source implementation for all adverts.
 * This method got paginated response.
 */
class AdvertDataSource(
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
            // The context is only checked for null, never passed on, so with a null context every
            // date becomes empty.
            val date = if (context != null) Utils.convertStringToDate(model.date).time.let { d ->
                DateUtils.getRelativeTimeSpanString(d)?.toString()
            } else null
            model.date = date ?: ""
        }
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<AdvertModel>>> {
        return api.getAllAdverts(args)
    }
}
