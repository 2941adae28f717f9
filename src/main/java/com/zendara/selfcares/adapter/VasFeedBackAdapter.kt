/*
 * Shows subscribed services as icon-and-title rows and reports which subscription was tapped.
 * Assigning itemList redraws every row. Each bind looks up the subscription's offerId in
 * VasItemList, and the icon, name and click handling come from that lookup rather than from the
 * subscription itself. The click still hands back the subscription, not the looked-up entry.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.VasFeedback
import com.zendara.selfcares.util.VasItemList

class VasFeedBackAdapter(private val onItemClick: OnItemClick) :
    RecyclerView.Adapter<VasFeedBackAdapter.MyVasFeedBackAdapterHolder>() {

    var itemList: ArrayList<VasFeedback.Data.VasSubscribe> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyVasFeedBackAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVasFeedBackAdapterHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return MyVasFeedBackAdapterHolder(
            inflater.inflate(
                R.layout.item_service_feedback,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: MyVasFeedBackAdapterHolder, position: Int) {
        val subscription = itemList[position]
        // The lookup can return null for an offer id it does not know. The row is filled and made
        // clickable only when an entry is found.
        val vasItem = VasItemList.getDetailsFromId(subscription.offerId)
        if (vasItem != null) {
            // vasIcon is used as a drawable resource id and is resolved against the row's own
            // context.
            holder.icon.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    vasItem.vasIcon
                )
            )
            holder.title.text = vasItem.vasName
            holder.itemView.setOnClickListener {
                onItemClick.onItemClick(subscription)
            }
        }
    }

    interface OnItemClick{
        fun onItemClick(data: VasFeedback.Data.VasSubscribe)
    }


}
