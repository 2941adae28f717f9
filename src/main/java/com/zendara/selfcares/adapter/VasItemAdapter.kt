/*
 * Shows a caller-supplied list of VasItems as icon-and-title rows and reports the tapped one
 * through OnVasClick. It uses the same row layout as the subscription feedback list, but each
 * entry already carries its own icon and name, so no lookup is needed. Assigning itemList replaces
 * the list and redraws every row.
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
import com.zendara.selfcares.responseModel.VasItems

class VasItemAdapter(private val onVasClick: OnVasClick) :
    RecyclerView.Adapter<VasItemAdapter.MyVasItemAdapterHolder>() {

    var itemList: ArrayList<VasItems> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyVasItemAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vasIcon: AppCompatImageView = itemView.findViewById(R.id.icon)
        val vasTitle: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyVasItemAdapterHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return MyVasItemAdapterHolder(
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

    override fun onBindViewHolder(holder: MyVasItemAdapterHolder, position: Int) {
        val data = itemList[position]
        // vasIcon is treated as a drawable resource id, which ContextCompat resolves with the
        // row's context.
        holder.vasIcon.setImageDrawable(
            ContextCompat.getDrawable(
                holder.itemView.context,
                data.vasIcon
            )
        )
        holder.vasTitle.text = data.vasName
        // Rebinding replaces the listener, so a recycled holder reports the item it now shows.
        holder.itemView.setOnClickListener {
            onVasClick.onVasClicked(data)
        }
    }

    interface OnVasClick {
        fun onVasClicked(vasItems: VasItems)
    }
}
