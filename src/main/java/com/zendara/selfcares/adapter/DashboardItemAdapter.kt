/*
 * Fills a grid of tiles from (drawable id, label) pairs and forwards taps to the OnItemClick given
 * at construction. setItemList swaps the whole list and redraws it. The click reports only a
 * position, so the caller must read it against the same order of pairs it passed in.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R

/**
 * Home grid tiles, each a drawable id and its label. A tap reports the tile's position, which the
 * caller maps to a screen.
 */
class DashboardItemAdapter(private val onItemClick: OnItemClick) :
    RecyclerView.Adapter<DashboardItemAdapter.MyDashboardHolder>() {

    private var itemList: ArrayList<Pair<Int, String>> = arrayListOf()

    fun setItemList(list: ArrayList<Pair<Int, String>>) {
        itemList = list
        notifyDataSetChanged()
    }

    class MyDashboardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDashboardHolder =
        MyDashboardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard, parent, false))

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: MyDashboardHolder, position: Int) {
        val (icon, title) = itemList[position]
        holder.icon.setImageResource(icon)
        holder.title.text = title
        // adapterPosition is read at tap time, not when the row is bound, so the index follows
        // later moves; during a pending layout it can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener { onItemClick.onItemClick(holder.adapterPosition) }
    }

    interface OnItemClick {
        fun onItemClick(position: Int)
    }
}
