/*
 * Displays WhatsNew feature entries in a RecyclerView: each row is inflated from feature_items,
 * and its title_name text shows that entry's desc.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.WhatsNew

class WhatNewRecyclerAdapter : RecyclerView.Adapter<WhatNewRecyclerAdapter.MyHolder>() {


    var items: ArrayList<WhatsNew.Data.Feature> = ArrayList()
        set(value) {
            field = value
            // Only reassigning items refreshes the view; adding to the current list in place shows
            // nothing until the adapter is notified.
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.feature_items, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {

        return items.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val  feature =  items[position]

        holder.titleName.text = feature.desc
    }


    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleName: TextView =
            itemView.findViewById(R.id.title_name)


    }
}
