/*
 * Builds a location picker on AbsPagedListDialogWrapper that also overrides the layout with
 * dialog_choose_location and the icon with ic_location. It gives the base class a title, a
 * LocationAdapter tied to this wrapper, and a LocationDataSource made from the repository, the
 * initial items and the page arguments.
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

class ChooseLocationDialogWrapper(
        ctx: Context?,
        id: Int,
        listener: AbsPagedListDialogWrapper.OnItemSelected<LocationModel>?,
        private val mApi: MyMarketRepository
) : AbsPagedListDialogWrapper<LocationModel, SearchablePageArgs, OptionViewHolder, LocationAdapter, LocationDataSource>(ctx, id, listener) {
    override fun getTitle(): Int
        = R.string.frg_filters_please_choose_location

    /**
     * getLayout and getIcon return resource ids, so renaming dialog_choose_location or ic_location
     * must be matched here.
     */
    override fun getLayout(): Int
        = R.layout.dialog_choose_location

    override fun createAdapter(): LocationAdapter {
        return LocationAdapter(context, this)
    }

    override fun createDataSource(
            initial: List<LocationModel>?,
            pageArg: PageArgs
    ): LocationDataSource? {
        // Returns null unless pageArg is SearchablePageArgs. In that case the smart cast passes it
        // straight to the LocationDataSource constructor.
        return if (pageArg is SearchablePageArgs) {
            LocationDataSource(
                    mApi, initial,
                    pageArg
            )
        } else null
    }

    override fun getIcon(): Int
        = R.drawable.ic_location
}
