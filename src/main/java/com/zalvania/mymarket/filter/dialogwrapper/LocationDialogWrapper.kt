/*
 * Fills in AbsPagedListDialogWrapper for a location list. getTitle gives the locations title
 * string and createAdapter a LocationAdapter given the context and this wrapper. createDataSource
 * gives a LocationDataSource over the repository, the initial items and the page arguments.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.LocationAdapter
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.datasource.LocationDataSource
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper

class LocationDialogWrapper(
    ctx: Context?,
    id: Int,
    listener: AbsPagedListDialogWrapper.OnItemSelected<LocationModel>?,
    private val mApi: MyMarketRepository
) : AbsPagedListDialogWrapper<LocationModel, SearchablePageArgs, OptionViewHolder, LocationAdapter, LocationDataSource>(ctx, id, listener){
    override fun getTitle(): Int
        = R.string.frg_filters_locations

    override fun createAdapter(): LocationAdapter {
        return LocationAdapter(context, this)
    }

    override fun createDataSource(
            initial: List<LocationModel>?,
            pageArg: PageArgs
    ): LocationDataSource? {
        // The data source needs SearchablePageArgs. For any other PageArgs the method returns null
        // rather than throwing, and the initial list is passed through unchanged, null included.
        return if (pageArg is SearchablePageArgs) {
            LocationDataSource(
                mApi, initial,
                pageArg
            )
        } else null
    }
}
