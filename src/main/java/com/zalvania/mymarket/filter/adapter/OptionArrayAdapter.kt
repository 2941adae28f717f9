/*
 * Binds OptionModel items to rows of an ArrayAdapter, setting each row's title and showing a check
 * indicator beside the item whose id matches selectedId. The collapsed view and the dropdown rows
 * use different layouts. Both paths run the same holder lookup and binding steps, so a change to
 * one usually belongs in the other.
 */
package com.zalvania.mymarket.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.model.OptionModel

class OptionArrayAdapter(
    context: Context
) : ArrayAdapter<OptionModel>(context, 0) {

    /**
     * Both view methods inflate their own layouts, so the resource 0 passed to the superclass is
     * never used.
     */
    private val layout = R.layout.item_option_left_checked_filter
    private val layoutDropDown = R.layout.item_option_left_checked_filter_dropdown

    /**
     * Fixed at -1, so the indicator is visible only for items whose id is -1.
     */
    private val selectedId = -1

    private class ViewHolder(v: View) {
        internal val title: TextView = v.findViewById(R.id.item_option_checked_name)
        internal val checkIndicator: View = v.findViewById(R.id.item_option_checked_indicator)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, null)

        // Reuses a holder kept in the view's tag when there is one; otherwise builds one by
        // finding the title and indicator children.
        val holder = (view.tag as ViewHolder?) ?: ViewHolder(view)
        val item = getItem(position)

        // A null item skips binding, so a recycled view keeps its previous text and indicator.
        item?.let {
            holder.title.text = it.title
            holder.checkIndicator.visibility = if (it.id == selectedId) View.VISIBLE else View.GONE
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutDropDown, null)

        val holder = (view.tag as ViewHolder?) ?: ViewHolder(view)
        val item = getItem(position)

        item?.let {
            holder.title.text = it.title
            holder.checkIndicator.visibility = if (it.id == selectedId) View.VISIBLE else View.GONE
        }

        return view
    }
}
