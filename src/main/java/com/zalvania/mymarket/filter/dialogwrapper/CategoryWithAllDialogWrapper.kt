/*
 * Supplies AbsPagedListDialogWrapper with the parts of a category picker: the categories title
 * string and a CategoryAdapter that takes this wrapper as its second argument. It also supplies a
 * CategoryWithAllDataSource built from the repository, the initial items and the page arguments.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.CategoryAdapter
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.datasource.CategoryWithAllDataSource
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper

class CategoryWithAllDialogWrapper(
        ctx: Context?,
        id: Int,
        listener: AbsPagedListDialogWrapper.OnItemSelected<CategoryModel>?,
        private val mApi: MyMarketRepository
) : AbsPagedListDialogWrapper<CategoryModel, SearchablePageArgs, OptionViewHolder, CategoryAdapter, CategoryWithAllDataSource>(ctx, id, listener) {

    override fun getTitle(): Int
        = R.string.frg_filters_categories

    override fun createAdapter(): CategoryAdapter {
        return CategoryAdapter(context, this)
    }

    override fun createDataSource(
            initial: List<CategoryModel>?,
            pageArg: PageArgs
    ): CategoryWithAllDataSource? {
        // The is-check smart-casts pageArg to SearchablePageArgs for the constructor. A PageArgs
        // of any other type returns null, and no data source is made.
        return if (pageArg is SearchablePageArgs) {
            CategoryWithAllDataSource(
                    mApi, initial,
                    pageArg
            )
        } else null
    }

}
