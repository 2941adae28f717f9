/*
 * Adapter for data plans. setBundleList replaces the list and redraws every row. Each row shows
 * price, total data, cap and description, and its Buy button reports the plan's short code through
 * OnBuyButtonClick.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.BundleItems

/**
 * One row per data plan. Buy passes the plan's short code, the offer id the bundle API expects.
 */
class BundlesItemAdapter(private val onBuyButtonClick: OnBuyButtonClick) :
    RecyclerView.Adapter<BundlesItemAdapter.MyBundleHolder>() {

    /**
     * Empty until setBundleList is called, so no rows are drawn before then.
     */
    private var bundleList: ArrayList<BundleItems> = arrayListOf()

    fun setBundleList(list: ArrayList<BundleItems>) {
        // Holds the caller's list as it is, without copying it, so changes made to that list later
        // need another notify before they appear.
        bundleList = list
        notifyDataSetChanged()
    }

    class MyBundleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val price: TextView = itemView.findViewById(R.id.bundle_price)
        val data: TextView = itemView.findViewById(R.id.bundle_data)
        val cap: TextView = itemView.findViewById(R.id.bundle_cap)
        val validity: TextView = itemView.findViewById(R.id.bundle_validity)
        val buy: AppCompatButton = itemView.findViewById(R.id.buy_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBundleHolder =
        MyBundleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bundle, parent, false))

    override fun getItemCount(): Int = bundleList.size

    override fun onBindViewHolder(holder: MyBundleHolder, position: Int) {
        val item = bundleList[position]
        holder.price.text = item.planPrice
        holder.data.text = item.planTotalData
        holder.cap.text = item.planCapData
        // The validity text comes from planDesc, not from a separate validity field.
        holder.validity.text = item.planDesc
        // The click lambda captures the item at this position, so after a row is recycled its
        // button reports the short code of the plan now bound to it.
        holder.buy.setOnClickListener { onBuyButtonClick.onBuyBtn(item.shortCode) }
    }

    interface OnBuyButtonClick {
        fun onBuyBtn(offerId: String)
    }
}
