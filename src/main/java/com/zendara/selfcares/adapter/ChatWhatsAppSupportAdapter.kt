/*
 * Shows a list of chat users, each row binding the user's nickname and loading their profile
 * picture with Glide, with a default drawable if that load fails. The caller replaces the whole
 * list through setItemList, which redraws every row.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sendbird.android.User
import com.zendara.selfcares.R

/** The online support agents: name and avatar. */
class ChatWhatsAppSupportAdapter : RecyclerView.Adapter<ChatWhatsAppSupportAdapter.MyAgentHolder>() {

    private var itemList: ArrayList<User> = arrayListOf()

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show only
     * after another notify or another call to this method.
     */
    fun setItemList(list: ArrayList<User>) {
        itemList = list
        notifyDataSetChanged()
    }

    class MyAgentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.agent_name)
        val image: ImageView = itemView.findViewById(R.id.agent_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAgentHolder =
        MyAgentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_whatsapp_agent, parent, false))

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: MyAgentHolder, position: Int) {
        val agent = itemList[position]
        holder.name.text = agent.nickname
        Glide.with(holder.image).load(agent.profileUrl).error(R.drawable.ic_default_profile).into(holder.image)
    }
}
