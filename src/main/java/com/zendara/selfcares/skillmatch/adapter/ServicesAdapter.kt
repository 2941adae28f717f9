/*
 * Lists service providers in a RecyclerView, one row per Services entry, each with a book button.
 * Replacing the service list redraws all rows. Each bind copies the provider's fields into a
 * recycled MyHolder and sets the button to hand that provider and its position to the listener.
 */
package com.zendara.selfcares.skillmatch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.skillmatch.model.Services

class ServicesAdapter(val listener: (service: Services, position: Int)-> Unit) :
    RecyclerView.Adapter<ServicesAdapter.MyHolder>() {
    /**
     * Only assignment notifies the adapter; changes made inside the current list are not shown
     * until a new list is set.
     */
    var service: ArrayList<Services> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.services_list_item, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return service.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val currentServiceProviders = service[position]
        // The three name parts are joined with single spaces; a null part appears as the text
        // "null" because of how Kotlin string templates render null.
        holder.tvServiceName.text = "${currentServiceProviders.firstName} ${currentServiceProviders.secondName} ${currentServiceProviders.thirdName}"
        holder.tvServiceType.text = currentServiceProviders.occupation
        // A missing average rating shows as zero stars.
        holder.ratingbar.rating = currentServiceProviders.averageRating ?: 0.0f
        holder.tvContact.text = currentServiceProviders.msisdn
        holder.tvArea.text = currentServiceProviders.location

        holder.bBook.setOnClickListener {
            listener(currentServiceProviders,position)
        }
    }


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvServiceName = itemView.findViewById<TextView>(R.id.tvServiceName)
        val tvServiceType = itemView.findViewById<TextView>(R.id.tvServiceType)
        val ratingbar: RatingBar = itemView.findViewById<RatingBar>(R.id.rating_bar)
        val tvContact = itemView.findViewById<TextView>(R.id.tvContactNumber)
        val tvArea = itemView.findViewById<TextView>(R.id.tvArea)
        val bBook = itemView.findViewById<Button>(R.id.bBook)
    }
}
