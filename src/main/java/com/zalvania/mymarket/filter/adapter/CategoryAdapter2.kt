/*
 * Shows paged categories with an icon and a title and highlights the selected one. It also builds
 * its own paged list from an initial list through initData. initData may first put an
 * all-categories entry with id -1 at the front, then picks a data source by the type of the page
 * arguments. It submits a list that pages 50 items at a time, fetched on a single background
 * thread and delivered on the main thread. setSelected stores the chosen id and rebinds every row,
 * and getItemByIndex reads from the built list.
 */
package com.zalvania.mymarket.filter.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.datasource.CategoryDataSource
import com.zalvania.mymarket.filter.datasource.CategoryWithAllDataSource
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.datasource.BasePaginationDataSource
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.selretia.hormuudapp.core.pagination.MainThreadExecutor
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

import java.util.concurrent.Executors

class CategoryAdapter2(context: Context?, private val picasso: Picasso, listener: BaseRecyclerAdapter.OnItemClick?, private val withAll: Boolean = true) :
    BasePagedListAdapter<CategoryModel, CategoryAdapter2.Holder>(
        context,
        listener,
        object : DiffUtil.ItemCallback<CategoryModel>() {
            override fun areItemsTheSame(
                oldItem: CategoryModel,
                newItem: CategoryModel
            ): Boolean {
                // Compares whole entries, so an entry whose fields change counts as a different
                // item rather than an updated one.
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: CategoryModel,
                newItem: CategoryModel
            ): Boolean {
                return oldItem == newItem
            }
        }) {
    // -1 is also the id of the all-categories entry, so that entry shows as selected until
    // setSelected picks another id.
    private var mSelected: Int = -1
    private var mPagedList: PagedList<CategoryModel>? = null

    private val textColor = Color.BLACK
    // Context must be non-null here; otherwise the !! throws during construction.
    private val textColorSelected = ContextCompat.getColor(context!!, R.color.main_accent)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_category, parent, false),
            listener
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = getItem(position)

        if (model != null) {
            holder.tvTitle.text = model.name

            if (mSelected == model.id) {
                holder.ivIcon.setColorFilter(textColorSelected, PorterDuff.Mode.SRC_IN)
                holder.ivIcon.setBackgroundResource(R.drawable.sh_circle_semi_green)
                holder.tvTitle.setTextColor(textColorSelected)
            } else {
                holder.ivIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                holder.ivIcon.setBackgroundColor(Color.TRANSPARENT)
                holder.tvTitle.setTextColor(textColor)
            }

            // The all-categories entry uses the local icon; other entries load their icon by id
            // and fall back to the same local icon while loading or on error.
            if (model.id == -1){
                holder.ivIcon.setImageResource(R.drawable.ic_cat_all)

            } else {
                picasso
                    .load(getPreviewImage(model.iconId))
                    .placeholder(R.drawable.ic_cat_all)
                    .error(R.drawable.ic_cat_all)
                    .into(holder.ivIcon)
            }

        }
    }

    // Appends the icon id to a fixed path, so id 7 gives a URL ending in /load/7.
    private fun getPreviewImage(id: Int): String {
        return "https://api.example/api/v1/web/api/market/category/icon/load/${id}"
    }

    fun setSelected(id: Int){
        mSelected = id
        notifyDataSetChanged()
    }

    // Inserts into the caller's own list. The guard skips an empty list and a list already headed
    // by id -1, so repeated calls never add a second entry. This withAll parameter controls only
    // the insert; the constructor's withAll chooses the data source.
    fun initData(initial: MutableList<CategoryModel>, pageArg: PageArgs, api: MyMarketRepository, withAll: Boolean = true){

        // Prepend an "all categories" entry (id -1) unless one is already first
        if (withAll && initial.size > 0 && initial[0].id != -1) {
            val all = CategoryModel()
            all.id = -1
            all.name = mContext.getString(R.string.frg_advert_list_all_categories)

            initial.add(0, all)
        }

        val source = createDataSource(initial, pageArg, api)
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(50)
            .build()

        // The cast throws if createDataSource returned null, which happens for page arguments that
        // are not SearchablePageArgs.
        mPagedList = PagedList.Builder(source as DataSource<Int, CategoryModel>, config)
            .setNotifyExecutor(MainThreadExecutor())
            .setFetchExecutor(Executors.newSingleThreadExecutor())
            .build()

        submitList(mPagedList)
    }

    private fun createDataSource(initial: List<CategoryModel>, pageArg: PageArgs, api: MyMarketRepository): BasePaginationDataSource<CategoryModel, SearchablePageArgs>? {
        return when (pageArg) {
            is SearchablePageArgs -> {
                if (withAll){
                    CategoryWithAllDataSource(api, initial, pageArg)
                } else {
                    CategoryDataSource(api, initial, pageArg)
                }
            }
            else -> null
        }
    }

    fun getItemByIndex(index: Int) : CategoryModel {
        // Reads a snapshot of the list built by initData. The !! throws if initData has not run
        // yet, and get throws for an index beyond the items loaded so far.
        return mPagedList?.snapshot()?.get(index)!!
    }

    inner class Holder(view: View, listener: BaseRecyclerAdapter.OnItemClick) : BaseRecyclerAdapter.BaseViewHolder(view, listener) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
    }

}
