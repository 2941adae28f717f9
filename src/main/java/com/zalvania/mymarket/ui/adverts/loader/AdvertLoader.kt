/*
 * Loads one batch of two network operations, a page of adverts or buy requests and the user
 * profile, and merges both into a single AdvertWrapperModel. getOperationIds names the operations,
 * and getQuery builds the request for each; for "advert" it picks the endpoint from the
 * BUNDLE_MODE value in the args and records which item mode that implies. onSuccess is then called
 * per key: the advert page gets that mode stamped on its items, has its fields copied into the
 * container and its dates made relative, and the profile is stored alongside. Because mode is set
 * in getQuery and read in onSuccess, the advert query must be built before its result is handled.
 */
package com.zalvania.mymarket.ui.adverts.loader

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.loader.BasePaginationBatchLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertWrapperModel
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import retrofit2.Response

/**
 * A loader for a page of adverts or buy requests together with the user profile
 */
class AdvertLoader(
    context: Context, args: Bundle?,
    api: MyMarketRepository, tokenDispatcher: AbsTokenDispatcher
) : BasePaginationBatchLoader<AdvertWrapperModel>(context, args, api, tokenDispatcher) {

    /**
     * Item mode chosen by the last advert query; written in getQuery and read in onSuccess.
     */
    private var mode = 0
    /**
     * A profile result is accepted even when null, but an advert result only when data is present.
     */
    override fun isExpectedResult(key: String, data: Any?): Boolean {
        return key == "profile"
                || key == "advert" && data != null
    }

    override fun getOperationIds(): Array<String> {
        return arrayOf(
            "advert",
            "profile"
        )
    }

    override fun getQuery(id: String, args: Bundle?): AbsBaseNetBatchLoader.NetworkQuery<*>? {
        return if (id == "profile") {
            AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.getProfile())
        } else if (id == "advert") {
            val baseArgs = getPagingParams(args)
            // A missing args bundle gives null here and a missing key gives 0; neither matches a
            // constant, so both fall to the all-buy-requests branch, as does
            // BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS (5).
            val bundleMode = args?.getInt(BUNDLE_MODE)
            when {
                bundleMode == BUNDLE_MODE_LOAD_ALL_ADVERTS -> {
                    mode = AdvertModel.MODE_ADVERT
                    AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.getAllAdverts(baseArgs))
                }
                bundleMode == BUNDLE_MODE_LOAD_MY_ADVERTS -> {
                    mode = AdvertModel.MODE_ADVERT
                    AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.getMyAdverts(baseArgs))
                }
                bundleMode == BUNDLE_MODE_LOAD_FAVORITE_ADVERTS -> {
                    mode = AdvertModel.MODE_ADVERT
                    AbsBaseNetBatchLoader.NetworkQuery(
                        mMarketApi.getFavoriteAdverts(baseArgs)
                    )
                }
                bundleMode == BUNDLE_MODE_LOAD_MY_BUY_REQUESTS -> {
                    mode = AdvertModel.MODE_BUY_REQUEST
                    AbsBaseNetBatchLoader.NetworkQuery(
                        mMarketApi.getMyBuyRequests(baseArgs)
                    )
                }
                else -> {
                    mode = AdvertModel.MODE_BUY_REQUEST
                    AbsBaseNetBatchLoader.NetworkQuery(
                        mMarketApi.getAllBuyRequests(baseArgs)
                    )
                }
            }
        } else null
    }

    override fun onSuccess(
        key: String?, dataContainer: BaseResultModel<AdvertWrapperModel>?,
        parsedData: Any?, response: Response<out BaseResultModel<*>>?
    ): BaseResultModel<AdvertWrapperModel> {
        if (key == "advert") {
            val res = getData(parsedData) as BasePaginationModel<AdvertModel>
            val advertModelList = res.data
            if (advertModelList != null && advertModelList.isNotEmpty()) {
                for (advertModel in advertModelList)
                    advertModel.mMode = mode
            }
            res.moveToCollection()
            dataContainer?.data?.collection= res.collection
            dataContainer?.data?.size = res.size
            dataContainer?.data?.mData= res.mData
            // Dates are rewritten on the container's collection; if the container or its data is
            // null, both the copy and this conversion are skipped.
            dataContainer?.data?.collection?.forEach {
                it.date= DateUtils.getRelativeTimeSpanString(Utils.convertStringToDate(it.date).time)
                    .toString()
            }
        }else if (key == "profile") {
            dataContainer?.data?.mProfile = (getData(parsedData) as Profile?)
        }
        // The base onSuccess runs last, after the container has been filled for this key.
        return super.onSuccess(key, dataContainer, parsedData, response)
    }

    companion object {
        const val BUNDLE_MODE = "BUNDLE_MODE"
        const val BUNDLE_MODE_LOAD_ALL_ADVERTS = 1
        const val BUNDLE_MODE_LOAD_MY_ADVERTS = 2
        const val BUNDLE_MODE_LOAD_FAVORITE_ADVERTS = 3
        const val BUNDLE_MODE_LOAD_MY_BUY_REQUESTS = 4
        const val BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS = 5
    }
}
