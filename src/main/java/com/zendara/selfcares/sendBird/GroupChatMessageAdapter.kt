/*
 * Binds each message to a Holder built from item_chat_message, setting the row's gravity, the
 * sender line, the text and the time from DateUtils.formatDateTime. The list is filled from
 * outside and the adapter does not watch it, so whoever changes it must notify the adapter.
 */
package com.zendara.selfcares.sendBird

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.BaseMessage
import com.sendbird.android.SendBird
import com.zendara.selfcares.R
import com.zendara.selfcares.sendBird.sendbirdUtil.DateUtils

/**
 * The messages of GroupChatFragment's channel, oldest first, as rows of item_chat_message: the
 * user's own messages on the right, all others on the left.
 */
class GroupChatMessageAdapter : RecyclerView.Adapter<GroupChatMessageAdapter.Holder>() {
    val messages = ArrayList<BaseMessage>()

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sender: TextView = itemView.findViewById(R.id.chat_sender)
        val text: TextView = itemView.findViewById(R.id.chat_text)
        val time: TextView = itemView.findViewById(R.id.chat_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        // Compares user ids, so with no sender and no current user both sides are null and the row
        // counts as the user's own.
        val mine = message.sender?.userId == SendBird.getCurrentUser()?.userId
        (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
        holder.sender.text = if (mine) "" else message.sender?.nickname ?: ""
        // Both branches are set because holders are recycled; a row last bound to another's
        // message would otherwise keep its name shown.
        holder.sender.visibility = if (mine) View.GONE else View.VISIBLE
        holder.text.text = message.message
        holder.time.text = DateUtils.formatDateTime(message.createdAt)
    }
}
