package com.zalvania.mymarket.filter.adapter.viewholder

import android.view.View
import android.widget.TextView

import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

/**
 * Row of a single-select option list: the option's name and its check indicator.
 */
class OptionViewHolder(view: View, listener: BaseRecyclerAdapter.OnItemClick?) :
    BaseRecyclerAdapter.BaseViewHolder(view, listener) {
    val mName: TextView = view.findViewById(R.id.item_option_checked_name)
    val mSelectionInd: View = view.findViewById(R.id.item_option_checked_indicator)
}
