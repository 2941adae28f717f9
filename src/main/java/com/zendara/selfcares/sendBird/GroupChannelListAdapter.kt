/*
 * Shows SendBird group channels in a RecyclerView, one row per channel, with name, member count,
 * unread badge, last-message preview or date, and a typing indicator. The adapter holds the
 * channel list and the two listeners. The row holder reads them each time a row is bound and
 * copies the channel's state into the row's views. The list changes through three paths:
 * setGroupChannelList replaces it, addLast appends to it, and updateOrInsert moves or inserts a
 * channel at the top. Each path then notifies the RecyclerView so it redraws. Only rows bound
 * after a listener is set get that listener.
 */
package com.zendara.selfcares.sendBird

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sendbird.android.AdminMessage
import com.sendbird.android.BaseChannel
import com.sendbird.android.FileMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import com.zendara.selfcares.R
import com.zendara.selfcares.sendBird.sendbirdUtil.DateUtils
import com.zendara.selfcares.sendBird.sendbirdUtil.TypingIndicator

import java.util.ArrayList

class GroupChannelListAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as an empty ArrayList. addLast and updateOrInsert cast it to MutableList, so the list
     * handed to setGroupChannelList is the one they later change.
     */
    private var mChannelList: List<GroupChannel> = ArrayList()

    /**
     * Null until a setter is called; bind attaches no listener while it is null.
     */
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(channel: GroupChannel)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(channel: GroupChannel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_group_channel, parent, false)
        return ChannelHolder(view)
    }

    /**
     * onCreateViewHolder only ever creates ChannelHolder, so this cast holds for every holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChannelHolder).bind(
            mContext, mChannelList[position],
            mItemClickListener,
            mItemLongClickListener
        )
    }

    override fun getItemCount(): Int {
        return mChannelList.size
    }

    /**
     * The row views are looked up once, when the holder is created, and reused on every later bind
     * of a recycled row.
     */
    private inner class ChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var topicText: TextView = itemView.findViewById(R.id.text_group_channel_list_topic)
        var lastMessageText: TextView = itemView.findViewById(R.id.text_group_channel_list_message)
        var unreadCountText: TextView = itemView.findViewById(R.id.text_group_channel_list_unread_count)
        var dateText: TextView = itemView.findViewById(R.id.text_group_channel_list_date)
        var memberCountText: TextView = itemView.findViewById(R.id.text_group_channel_list_member_count)

        var typingIndicatorContainer: LinearLayout = itemView.findViewById(R.id.container_group_channel_list_typing_indicator)

        internal fun bind(
            context: Context,
            channel: GroupChannel,
            clickListener: OnItemClickListener?,
            longClickListener: OnItemLongClickListener?
        ) {
            topicText.text = channel.name
            memberCountText.text = "${channel.memberCount}"

            // INVISIBLE keeps the badge's layout space while hiding it for channels with no unread
            // messages.
            if (channel.unreadMessageCount == 0) {
                unreadCountText.visibility = View.INVISIBLE
            } else {
                unreadCountText.visibility = View.VISIBLE
                unreadCountText.text = "${channel.unreadMessageCount}"
            }

            val lastMessage = channel.lastMessage
            // With a last message, the date shows that message's time. Otherwise the channel's
            // creation time is shown and the preview is hidden.
            if (lastMessage != null) {
                dateText.visibility = View.VISIBLE
                lastMessageText.visibility = View.VISIBLE
                dateText.text = DateUtils.formatDateTime(lastMessage.createdAt)

                when (lastMessage) {
                    is UserMessage -> {
                        lastMessageText.text = lastMessage.message
                    }
                    is AdminMessage -> {
                        lastMessageText.text = lastMessage.message
                    }
                    else -> { // is FileMessage
                        val fileLastMessage = lastMessage as FileMessage
                        val lastMessageFormat =
                            context.getString(R.string.group_channel_list_file_message_text)
                        lastMessageText.text =
                            String.format(lastMessageFormat, fileLastMessage.sender.nickname)
                    }
                }
            } else {
                dateText.text = DateUtils.formatDateTime(channel.createdAt)
                lastMessageText.visibility = View.INVISIBLE
            }

            // The dots are looked up and a new TypingIndicator is started on every bind, whether
            // or not anyone is typing; only the container's visibility decides if they show.
            val dotList: MutableList<ImageView> = ArrayList()
            dotList.add(typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_1))
            dotList.add(typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_2))
            dotList.add(typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_3))
            val typingIndicator = TypingIndicator(dotList, 600)
            typingIndicator.animate()
            if (channel.isTyping) {
                typingIndicatorContainer.visibility = View.VISIBLE
                // Replaces the preview set above, so the typing state wins over the last message.
                lastMessageText.text = "Someone is typing"
            } else {
                typingIndicatorContainer.visibility = View.GONE
            }

            if (clickListener != null) {
                // The lambda captures this bind's channel; rebinding a recycled row replaces it
                // with the new channel.
                itemView.setOnClickListener { v -> clickListener.onItemClick(channel) }
            }

            if (longClickListener != null) {
                itemView.setOnLongClickListener { v ->
                    longClickListener.onItemLongClick(channel)
                    // Returning true marks the long press as consumed, so no ordinary click
                    // follows it.
                    true
                }
            }
        }

        /**
         * Gathers into a local list each member profile URL that is non-null, non-empty and
         * contains "http"; a null member list leaves the list empty.
         */
        private fun setChannelImage(channel: GroupChannel) {
            val channelImageUrlList = mutableListOf<String>()
            val members = channel.members

            if (members != null) {
                for (member in members) {
                    if (member.profileUrl != null && member.profileUrl.isNotEmpty() && member.profileUrl.contains(
                            "http"
                        )
                    )
                        channelImageUrlList.add(member.profileUrl)
                }
            }

        }
    }

    /**
     * Keeps the given list by reference, without copying, and redraws every row.
     */
    fun setGroupChannelList(channelList: List<GroupChannel>) {
        mChannelList = channelList
        notifyDataSetChanged()
    }

    fun addLast(channel: GroupChannel) {
        (mChannelList as MutableList<GroupChannel>).add(channel)
        // After the add, the new channel sits at index size - 1.
        notifyItemInserted(mChannelList.size - 1)
    }

    /**
     * Channels that are not GroupChannel are ignored. A channel whose url matches is removed and
     * the new object is put at index 0; an unmatched one is just inserted at 0. Example: [A, B, C]
     * updated with B gives [B', A, C].
     */
    fun updateOrInsert(channel: BaseChannel) {
        if (channel !is GroupChannel) {
            return
        }
        var i = 0
        // The last index, so the loop covers 0..size-1; an empty list gives -1 and skips the loop.
        val itemCount = mChannelList.size - 1
        while (i <= itemCount) {
            if (mChannelList[i].url == channel.url) {
                (mChannelList as MutableList<GroupChannel>).remove(mChannelList[i])
                (mChannelList as MutableList<GroupChannel>).add(0, channel)
                notifyDataSetChanged()
                Log.v(
                    GroupChannelListAdapter::class.java.simpleName,
                    "Channel replaced."
                )
                // Returning right after the first match stops the loop from running over indexes
                // the remove/add just shifted.
                return
            }
            i++
        }
        (mChannelList as MutableList<GroupChannel>).add(0, channel)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        mItemLongClickListener = listener
    }
}
