/*
 * Shows paged locations as single text rows. The row whose name equals the selected string gets a
 * highlight background and the accent text colour. Entries with equal ids count as the same item
 * and are rebound once they are no longer equal. setSelected only stores the value and notifies
 * nothing, so the caller must refresh the list before rows restyle.
 */
package com.zalvania.mymarket.filter.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.selretia.hormuudapp.core.dialog.SingleSelect
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class LocationAdapter2(context: Context?, listener: BaseRecyclerAdapter.OnItemClick?) :
    BasePagedListAdapter<LocationModel, LocationAdapter2.Holder>(
        context,
        listener,
        object : DiffUtil.ItemCallback<LocationModel>() {
            override fun areItemsTheSame(
                oldItem: LocationModel,
                newItem: LocationModel
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: LocationModel,
                newItem: LocationModel
            ): Boolean {
                return oldItem == newItem
            }
        }), SingleSelect {
    // Matched against the location name rather than its id, so "12" highlights only a location
    // named "12". Empty by default.
    var mSelected: String = ""

    private val textColor = Color.BLACK
    // Throws during construction when context is null.
    private val textColorSelected = ContextCompat.getColor(context!!, R.color.main_accent)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_loaction, parent, false),
            listener
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = getItem(position)

        if (model != null) {
            holder.tvLocation.text = model.name

            if (mSelected == model.name) {
                holder.tvLocation.setBackgroundResource(R.drawable.sh_selected_list_item)
                holder.tvLocation.setTextColor(textColorSelected)
            } else {
                // Both branches set the background and the text colour, so a recycled row never
                // keeps a previous highlight.
                holder.tvLocation.setBackgroundColor(Color.TRANSPARENT)
                holder.tvLocation.setTextColor(textColor)
            }

        }
    }

    override fun setSelected(id: String) {
        mSelected = id
    }

    class Holder(itemView: View, listener: BaseRecyclerAdapter.OnItemClick) : BaseRecyclerAdapter.BaseViewHolder(itemView, listener) {
        var tvLocation: TextView = itemView.findViewById(R.id.tv_name)
    }
}
