/*
 * Binds a plain list of option lists to rows that show a title and an icon. Each row is enabled or
 * disabled from its model and shows the icon only when the model's type is 1.
 */
package com.zalvania.mymarket.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.model.OptionListModel
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class FiltersAdapter(context: Context?, listener: BaseRecyclerAdapter.OnItemClick?) : BaseRecyclerAdapter<OptionListModel, FiltersAdapter.Holder>(context, listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false),
            listener
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = getItem(position)
        if (model != null){
            holder.tvTitle.text = model.title

            // Set on every bind, because a recycled view would otherwise keep the enabled state of
            // its previous row.
            holder.itemView.isEnabled = model.enabled

            // Any type other than 1 hides the icon; for example, 0 and 2 both give GONE.
            if (model.type == 1){
                holder.ivIcon.visibility = View.VISIBLE
            } else {
                holder.ivIcon.visibility = View.GONE
            }

        }
    }


    inner class Holder(view: View, listener: BaseRecyclerAdapter.OnItemClick) : BaseRecyclerAdapter.BaseViewHolder(view, listener) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
    }
}
