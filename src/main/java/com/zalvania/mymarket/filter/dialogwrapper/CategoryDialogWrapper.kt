/*
 * Configures a paged category picker on AbsPagedListDialogWrapper. The subclass supplies the
 * categories title string and a CategoryAdapter built with the context and this wrapper. It also
 * supplies a CategoryDataSource made from the repository in mApi, the initial items and the page
 * arguments.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.CategoryAdapter
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.datasource.CategoryDataSource
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper

class CategoryDialogWrapper(
    ctx: Context?,
    id: Int,
    listener: AbsPagedListDialogWrapper.OnItemSelected<CategoryModel>?,
    private val mApi: MyMarketRepository
) : AbsPagedListDialogWrapper<CategoryModel, SearchablePageArgs, OptionViewHolder, CategoryAdapter, CategoryDataSource >(
    ctx,
    id,
    listener
) {
    override fun getTitle(): Int
        = R.string.frg_filters_categories

    override fun createAdapter(): CategoryAdapter {
        return CategoryAdapter(context, this)
    }

    override fun createDataSource(
        initial: List<CategoryModel>?,
        pageArg: PageArgs
    ): CategoryDataSource? {
        // Only SearchablePageArgs can build a data source. For any other PageArgs subtype this
        // returns null, so callers must pass searchable arguments to get a list.
        return if (pageArg is SearchablePageArgs) {
            CategoryDataSource(
                mApi, initial,
                pageArg
            )
        } else null
    }
}
