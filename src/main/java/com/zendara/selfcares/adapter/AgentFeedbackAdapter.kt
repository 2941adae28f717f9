/*
 * RecyclerView adapter for agents to rate. setItemAgent swaps in a new list and redraws every row,
 * onBindViewHolder fills in the name and mobile number, and tapping a row passes that row's agent
 * to the OnItemClick given at construction.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.AgentFeedback

/**
 * Agents to rate, on the same row layout as the store feedback list: name over mobile number.
 */
class AgentFeedbackAdapter(private val onItemClick: OnItemClick) :
    RecyclerView.Adapter<AgentFeedbackAdapter.MyAgentHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setItemAgent is called.
     */
    private var itemAgent: ArrayList<AgentFeedback.Data.Agent> = arrayListOf()

    fun setItemAgent(list: ArrayList<AgentFeedback.Data.Agent>) {
        // Keeps the caller's list itself, not a copy, so later changes made to that list only
        // appear after another notify.
        itemAgent = list
        notifyDataSetChanged()
    }

    class MyAgentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.title)
        val mobile: TextView = itemView.findViewById(R.id.address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAgentHolder =
        MyAgentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_feedback, parent, false))

    override fun getItemCount(): Int = itemAgent.size

    override fun onBindViewHolder(holder: MyAgentHolder, position: Int) {
        val data = itemAgent[position]
        holder.name.text = data.name
        holder.mobile.text = data.mobile
        // The listener captures the agent being bound and is set again on every bind, so a
        // recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener { onItemClick.onItemClick(data) }
    }

    interface OnItemClick {
        fun onItemClick(data: AgentFeedback.Data.Agent)
    }
}
