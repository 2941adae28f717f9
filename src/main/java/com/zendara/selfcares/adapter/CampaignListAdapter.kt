package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.CampaignList.Data.CampaignData

/**
 * Lists campaigns with their approval state. Edit and delete taps go to the two callbacks.
 */
class CampaignListAdapter(
    private val onCampaignEditClick: OnCampaignEditClick,
    private val onCampaignDeleteClick: OnCampaignDeleteClick
) : RecyclerView.Adapter<CampaignListAdapter.MyCampaignHolder>() {

    private var items: ArrayList<CampaignData> = arrayListOf()

    /**
     * The list given to setItemList itself, not a copy, so changes the caller makes through it
     * (clear, removeAll) act on the caller's list too and need a notify to show.
     */
    val itemList: ArrayList<CampaignData>
        get() = items

    fun setItemList(list: ArrayList<CampaignData>) {
        items = list
        notifyDataSetChanged()
    }

    class MyCampaignHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.campaign_name)
        val status: TextView = itemView.findViewById(R.id.campaign_status)
        val edit: AppCompatImageView = itemView.findViewById(R.id.campaign_edit)
        val delete: AppCompatImageView = itemView.findViewById(R.id.campaign_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCampaignHolder =
        MyCampaignHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_campaign, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyCampaignHolder, position: Int) {
        val data = items[position]
        holder.name.text = data.name
        holder.status.text = data.campActionFlag
        holder.edit.setOnClickListener { onCampaignEditClick.campaignDetail(data) }
        holder.delete.setOnClickListener { onCampaignDeleteClick.campaignId(data.campaignId, holder.adapterPosition) }
    }

    interface OnCampaignEditClick {
        fun campaignDetail(campaignData: CampaignData)
    }

    interface OnCampaignDeleteClick {
        fun campaignId(campId: String, position: Int)
    }
}
