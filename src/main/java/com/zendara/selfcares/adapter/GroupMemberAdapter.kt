/*
 * Shows a mutable list of members in the platform's two-line row and removes a member on tap. The
 * list is shared with its owner: removals here change the caller's list directly, and anything the
 * owner adds needs a notify call on this adapter.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.responseModel.AddGroupManual

/**
 * The members of the group that CreateGroupFragment edits, as name over number; a tap removes one
 * from the list.
 */
class GroupMemberAdapter(private val members: MutableList<AddGroupManual.Member>) :
    RecyclerView.Adapter<GroupMemberAdapter.Holder>() {

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(android.R.id.text1)
        val number: TextView = itemView.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount() = members.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = members[position].name
        holder.number.text = members[position].number
        holder.itemView.setOnClickListener {
            // Reads the holder's current position, not the bound one, because earlier removals
            // shift rows. NO_POSITION means the row is already leaving, so a second quick tap
            // removes nothing.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                members.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }
}
