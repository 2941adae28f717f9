/*
 * Supplies AbsPagedListDialogWrapper with a subcategory picker: the sub-categories title string
 * and a CategoryAdapter created with the context and this wrapper. It also supplies a
 * SubCategoryDataSource combining the repository in mApi, the initial category items and the page
 * arguments.
 */
package com.zalvania.mymarket.filter.dialogwrapper

import android.content.Context

import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.filter.adapter.CategoryAdapter
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.datasource.SubCategoryDataSource
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper

class SubCategoryDialogWrapper (
        ctx: Context?,
        id: Int,
        listener: AbsPagedListDialogWrapper.OnItemSelected<CategoryModel>?,
        private val mApi: MyMarketRepository

) : AbsPagedListDialogWrapper<CategoryModel, SearchablePageArgs, OptionViewHolder, CategoryAdapter, SubCategoryDataSource >(ctx, id, listener) {

    override fun getTitle(): Int
        = R.string.frg_filters_sub_categories

    override fun createAdapter(): CategoryAdapter {
        return CategoryAdapter(context, this)
    }

    override fun createDataSource(
            initial: List<CategoryModel>?,
            pageArg: PageArgs
    ): SubCategoryDataSource? {
        // Any PageArgs other than SearchablePageArgs makes this return null. A searchable one is
        // smart-cast and passed on along with initial, which may itself be null.
        return if (pageArg is SearchablePageArgs) {
            SubCategoryDataSource(
                mApi, initial,
                pageArg
            )
        } else null
    }
}
