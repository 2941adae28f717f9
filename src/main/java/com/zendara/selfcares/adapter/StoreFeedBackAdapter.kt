/*
 * Lists stores by name and address using the item_store_feedback row layout, and passes a tapped
 * store to OnItemClick. Assigning itemStore replaces the list and redraws every row. Each bind
 * fills the title and address views from the store at that position and ties the whole row's click
 * to that store.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.MyStore

class StoreFeedBackAdapter(private val onItemClickListener: OnItemClick) :
    RecyclerView.Adapter<StoreFeedBackAdapter.MyMyStoreAdapterHolder>() {

    /**
     * The list is kept by reference, so changes made to it after assignment are not announced to
     * the view.
     */
    var itemStore: ArrayList<MyStore.Data.Store> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyMyStoreAdapterHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val storeName: TextView = itemView.findViewById(R.id.title)
        val location: TextView = itemView.findViewById(R.id.address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMyStoreAdapterHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return MyMyStoreAdapterHolder(inflater.inflate(R.layout.item_store_feedback, parent, false))
    }

    override fun getItemCount(): Int {
        return itemStore.size
    }

    override fun onBindViewHolder(holder: MyMyStoreAdapterHolder, position: Int) {
        val data = itemStore[position]
        holder.storeName.text = data.storeName
        holder.location.text = data.address
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(data)
        }
    }

    interface OnItemClick{
        fun onItemClick(store: MyStore.Data.Store)
    }


}
