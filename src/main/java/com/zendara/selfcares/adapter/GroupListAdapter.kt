/*
 * Shows campaign groups as rows, each with a name, an edit icon and a delete icon, and hands
 * clicks back through two callback interfaces. The owner assigns itemList, and its setter redraws
 * every row. Each bind reads the group at that position and wires both icons to it. Edit passes
 * the whole group, while delete passes its id plus the row position.
 */
package com.zendara.selfcares.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.CampaignGroup

class GroupListAdapter(
    private val onGroupEditClick: OnGroupEditClick,
    private val onGroupDeleteClick: OnGroupDeleteClick
) : RecyclerView.Adapter<GroupListAdapter.MyGroupAdapter>() {

    /**
     * Assigning a new list redraws all rows. The list is kept by reference, so later edits to it
     * are not announced to the view.
     */
    var itemList: ArrayList<CampaignGroup.GroupList> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Returning the position makes every row its own view type, so a holder is never shared
     * between different positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class MyGroupAdapter(itemView: View): RecyclerView.ViewHolder(itemView) {
        val groupName: TextView = itemView.findViewById(R.id.group_name)
        val groupEdit: AppCompatImageView = itemView.findViewById(R.id.group_edit)
        val groupDelete: AppCompatImageView = itemView.findViewById(R.id.group_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyGroupAdapter {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_management, parent, false)
        return MyGroupAdapter(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: MyGroupAdapter, position: Int) {
        val data = itemList[position]
        holder.groupName.text = data.name
        holder.groupEdit.setOnClickListener {
            onGroupEditClick.groupDetail(data)
        }
        holder.groupDelete.setOnClickListener {
            onGroupDeleteClick.groupId(data.id,position)
        }
    }

    interface OnGroupEditClick{
        fun groupDetail(data: CampaignGroup.GroupList)
    }

    interface OnGroupDeleteClick{
        fun groupId(groupId: String, position: Int)
    }

}
