/*
 * Shows a bottom sheet listing locations from a PagedList and reports the tapped one to an
 * OnItemSelected listener. The init block inflates the sheet, puts a LocationAdapter2 into the
 * RecyclerView and makes the close button dismiss. initData must run before show: it builds a
 * LocationWithAllDataSource and a PagedList over it, which show then submits to the adapter.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context
import android.widget.ImageButton

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.LocationAdapter2
import com.zalvania.mymarket.filter.datasource.LocationWithAllDataSource
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper
import com.selretia.hormuudapp.core.pagination.MainThreadExecutor
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

import java.util.concurrent.Executors

class SheetLocationsDialog (
        context: Context,
        private val mApi: MyMarketRepository,
        listener: AbsPagedListDialogWrapper.OnItemSelected<LocationModel>?
) : BottomSheetDialog(context), BaseRecyclerAdapter.OnItemClick {

    private var adapter: LocationAdapter2

    private var mSource: LocationWithAllDataSource? = null
    private var mPagedList: PagedList<LocationModel>? = null

    private var mListener: AbsPagedListDialogWrapper.OnItemSelected<LocationModel>? = null
    var mAllowCancel: Boolean = true

    init {
        val view = layoutInflater.inflate(R.layout.dialog_sheet_locations, null)

        val rv = view.findViewById<RecyclerView>(R.id.rv_list)
        val ibClose = view.findViewById<ImageButton>(R.id.ib_close)
        adapter = LocationAdapter2(context, this)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        ibClose.setOnClickListener {
            dismiss()
        }

        mListener = listener
        setContentView(view)
    }

    override fun show() {
        // If initData was never called, mPagedList is still null and the adapter is handed null.
        adapter.submitList(mPagedList)
        adapter.notifyDataSetChanged()
        super.show()
    }

    fun initData(initial: List<LocationModel>, pageArg: PageArgs) {
        mSource = createDataSource(initial, pageArg)
        // With placeholders off, the snapshot holds only loaded items, and pages are requested 50
        // items at a time.
        val pagedListConfig = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(50)
                .build()
        // Each call makes a new single-thread fetch executor, and results are delivered through
        // MainThreadExecutor. The cast needs a non-null source, so pageArg must be
        // SearchablePageArgs.
        mPagedList = PagedList.Builder(mSource as DataSource<Int, LocationModel>, pagedListConfig)
                .setNotifyExecutor(MainThreadExecutor())
                .setFetchExecutor(Executors.newSingleThreadExecutor()).build()
    }

    fun createDataSource(
            initial: List<LocationModel>?,
            pageArg: PageArgs
    ): LocationWithAllDataSource? {
        return if (pageArg is SearchablePageArgs) {
            LocationWithAllDataSource(
                    mApi, initial,
                    pageArg
            )
        } else null
    }

    override fun onClick(viewHolder: RecyclerView.ViewHolder?) {
        val list = mPagedList?.snapshot()
        // Guards against a missing list, an empty snapshot or a null holder. The holder's adapter
        // position indexes the snapshot, so position 3 picks the fourth loaded location.
        if (list != null && list.size > 0 && viewHolder != null) {
            val item = list[viewHolder.adapterPosition]
            // The sheet closes before the listener runs, and the listener gets 0 as its id
            // argument.
            dismiss()
            if (mListener != null) mListener!!.onSelected(
                0,
                item
            )
        }
    }

    override fun onLongClick(viewHolder: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    fun setSelected(text: String) {
        this.adapter.setSelected(text)
    }
}
