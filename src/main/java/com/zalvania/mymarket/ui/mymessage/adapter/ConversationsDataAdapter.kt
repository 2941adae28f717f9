/*
 * Binds paged conversation items to rows of the item_conversation layout and reports taps back
 * through a Callback. The DiffUtil callback treats two items as the same row when their mId
 * matches, and as unchanged only when ConversationModel.equals holds, so a change in any compared
 * field causes a rebind. onCreateViewHolder inflates a Holder that looks its views up once, and
 * onBindViewHolder fills those views from the item at the position. Both text colors are resolved
 * once, when the adapter is constructed.
 */
package com.zalvania.mymarket.ui.mymessage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

import de.hdodenhof.circleimageview.CircleImageView

class ConversationsDataAdapter(context: Context?, private val callback: Callback) :
    BasePagedListAdapter<ConversationModel, ConversationsDataAdapter.Holder>(context, null, object:
        DiffUtil.ItemCallback<ConversationModel>() {
        override fun areItemsTheSame(p0: ConversationModel, p1: ConversationModel): Boolean {
            return p0.mId == p1.mId
        }

        override fun areContentsTheSame(p0: ConversationModel, p1: ConversationModel): Boolean {
            return p0 == p1
        }
    }) {

    // Resolving colors here dereferences the context, so the adapter must be constructed with a
    // non-null one even though the parameter type allows null.
    private val textColor = ContextCompat.getColor(context!!, R.color.black)
    private val textGreenColor = ContextCompat.getColor(context!!, R.color.main_accent)
    // Implemented by the screen: onClick fires for a tap anywhere on the row, and onDelete fires
    // for the delete icon.
    interface Callback{
        fun onClick(model: ConversationModel)
        fun onDelete(model: ConversationModel)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_conversation, p0, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, i: Int) {
        // When getItem yields null for this position the holder is not updated and keeps whatever
        // it showed before.
        getItem(i)?.let { model ->
            if (model.unreadMessageCount > 0) {
                holder.tvUnreadMessages?.text = "${model.unreadMessageCount}"
                holder.tvUnreadMessages?.visibility = View.VISIBLE
            } else {
                // Holders are recycled, so the badge is hidden explicitly for a count of zero or
                // less; a count of 3 is shown as "3".
                holder.tvUnreadMessages?.visibility = View.GONE
            }
            holder.tvTitle?.text = model.title
            // A conversation without text is shown as a photo message
            if (model.mLastMessage == null) {
                holder.tvMessage?.setText(R.string.photo)
                holder.tvMessage?.setTextColor(textGreenColor)
            } else {
                holder.tvMessage?.text = model.mLastMessage
                // The color is reset because a recycled holder may still carry the green used for
                // the photo label.
                holder.tvMessage?.setTextColor(textColor)
            }
            holder.tvDate?.text = model.mStrDate
            // Listeners are set again on every bind so that each tap reports the model currently
            // shown in this holder, not an earlier one.
            holder.ivDelete?.setOnClickListener { callback.onDelete(model) }
            holder.llRoot?.setOnClickListener { callback.onClick(model) }
        }
    }

    // Every view is nullable, so a layout without one of these ids leaves that field null and
    // binding skips it through the safe calls.
    inner class Holder(view: View) : BaseRecyclerAdapter.BaseViewHolder(view, null) {
        internal val ivUser: CircleImageView? = itemView.findViewById(R.id.iv_user)
        internal val tvUnreadMessages: TextView? = itemView.findViewById(R.id.tv_unread_messages)
        internal val tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        internal val tvMessage: TextView? = itemView.findViewById(R.id.tv_message)
        internal val tvDate: TextView? = itemView.findViewById(R.id.tv_date)
        internal val ivDelete: ImageView? = itemView.findViewById(R.id.iv_delete)
        internal val llRoot: LinearLayout? = itemView.findViewById(R.id.ll_root)
    }
}
