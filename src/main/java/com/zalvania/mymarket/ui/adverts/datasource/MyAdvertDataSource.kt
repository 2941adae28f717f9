/*
 * Supplies pages of the user's own adverts to the shared pagination base via getMyAdverts.
 * onPostHandle runs the base handling first, then marks each item as an advert and rewrites its
 * date in place into a relative time string, falling back to an empty string if none is produced.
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

class MyAdvertDataSource(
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
            model.mMode = AdvertModel.MODE_ADVERT
            // The stored date is overwritten, so the raw server value is no longer on the model
            // afterwards.
            model.date =
                DateUtils.getRelativeTimeSpanString(Utils.convertStringToDate(model.date).time)
                    ?.toString() ?: ""
        }
    }

    override fun getPageRequest(args: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<AdvertModel>>> {
        return api.getMyAdverts(args)
    }
}
