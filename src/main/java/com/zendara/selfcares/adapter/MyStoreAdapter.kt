/*
 * Lists stores by name and address and reports a tapped store to the owner. The owner assigns
 * itemStore, and its setter redraws all rows. Each bind copies the store's name and address into
 * the holder and sets a click listener on the whole row that passes that store to OnItemClick.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.MyStore

class MyStoreAdapter(private val onItemClickListener: OnItemClick) :
    RecyclerView.Adapter<MyStoreAdapter.MyMyStoreAdapterHolder>() {

    var itemStore: ArrayList<MyStore.Data.Store> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyMyStoreAdapterHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val storeName: AppCompatTextView = itemView.findViewById(R.id.title_store)
        val location: AppCompatTextView = itemView.findViewById(R.id.location)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyMyStoreAdapterHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return MyMyStoreAdapterHolder(inflater.inflate(R.layout.item_mystores, parent, false))
    }

    override fun getItemCount(): Int {
       return itemStore.size
    }

    override fun onBindViewHolder(holder: MyMyStoreAdapterHolder, position: Int) {
        val data = itemStore[position]
        holder.storeName.text = data.storeName
        holder.location.text = data.address
        // The listener is set on every bind and replaces the one a recycled holder had, so a tap
        // reports the store the row now shows.
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(data)
        }
    }

    interface OnItemClick{
        fun onItemClick(store: MyStore.Data.Store)
    }


}
