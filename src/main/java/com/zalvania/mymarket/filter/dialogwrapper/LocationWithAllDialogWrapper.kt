/*
 * Configures AbsPagedListDialogWrapper as a location picker backed by LocationWithAllDataSource.
 * The title is the locations string, and the adapter is a LocationAdapter built with this wrapper.
 * Each data source is made from the repository in mApi plus the initial items and the page
 * arguments.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.LocationAdapter
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.datasource.LocationWithAllDataSource
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper

class LocationWithAllDialogWrapper(
        ctx: Context?,
        id: Int,
        listener: AbsPagedListDialogWrapper.OnItemSelected<LocationModel>?,
        private val mApi: MyMarketRepository
) : AbsPagedListDialogWrapper<LocationModel, SearchablePageArgs, OptionViewHolder, LocationAdapter, LocationWithAllDataSource>(ctx, id, listener) {

    override fun getTitle(): Int
        = R.string.frg_filters_locations

    override fun createAdapter(): LocationAdapter {
        return LocationAdapter(context, this)
    }

    override fun createDataSource(
            initial: List<LocationModel>?,
            pageArg: PageArgs
    ): LocationWithAllDataSource? {
        // Null comes back for any PageArgs that is not SearchablePageArgs. Only the searchable
        // type reaches the data source constructor.
        return if (pageArg is SearchablePageArgs) {
            LocationWithAllDataSource(
                    mApi, initial,
                    pageArg
            )
        } else null
    }

}
