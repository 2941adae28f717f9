/*
 * Shows a paged chat list in four row layouts. The layout depends on whether a message's sender
 * equals mReceiver and whether the message has text. Binding fills in the hour, the text and a
 * Picasso-loaded image preview. It also shows a date header whenever Utils.getHeaderTitle returns
 * a title for the row's date compared with the previous row's date. DiffUtil matches rows by date
 * and redraws them when the models are unequal.
 */
package com.zalvania.mymarket.ui.chat.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.adapter.holder.MessageViewHolder
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

class ChatMessageDataAdapter(context: Context, listener: BaseRecyclerAdapter.OnItemClick, receiverNumber: String, private val conversationType: String,
                             private val picasso: Picasso) : BasePagedListAdapter<ChatMessageModel , MessageViewHolder>(context, listener,
    object : DiffUtil.ItemCallback<ChatMessageModel>() {
        /**
         * Rows are matched by timestamp alone, so two messages with an equal date count as the
         * same item.
         */
        override fun areItemsTheSame(oldItem: ChatMessageModel, newItem: ChatMessageModel): Boolean {
            return oldItem.date == newItem.date
        }

        override fun areContentsTheSame(oldItem: ChatMessageModel, newItem: ChatMessageModel): Boolean {
            return oldItem == newItem
        }
    }) {
    // View type codes returned by decodeType; getItemViewType uses 0 for rows whose page has not
    // loaded yet.
    private val STATE_USER_MESSAGE_TEXT = 1
    private val STATE_USER_MESSAGE_IMAGE = 2
    private val STATE_MY_MESSAGE_TEXT = 3
    private val STATE_MY_MESSAGE_IMAGE = 4

    // Compared with each message's sender: messages from this number get the user layouts, and all
    // others get the own layouts.
    var mReceiver : String = receiverNumber

    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        return if (message == null) 0 else decodeType(message)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val holder: MessageViewHolder
        if (viewType == STATE_USER_MESSAGE_TEXT) {
            val view = LayoutInflater.from(context!!).inflate(R.layout.item_message, parent, false)
            holder = MessageViewHolder(view, listener)
        } else if (viewType == STATE_USER_MESSAGE_IMAGE) {
            val view = LayoutInflater.from(context!!).inflate(R.layout.item_message_image, parent, false)
            holder = MessageViewHolder(view, listener)
        } else if (viewType == STATE_MY_MESSAGE_TEXT) {
            val view = LayoutInflater.from(context!!).inflate(R.layout.item_message_own, parent, false)
            holder = MessageViewHolder(view, listener)
        } else {
            // This branch also receives type 0, so not-yet-loaded rows inflate the own-image
            // layout.
            val view = LayoutInflater.from(context!!).inflate(R.layout.item_message_image_own, parent, false)
            holder = MessageViewHolder(view, listener)
        }
        return holder
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = getItem(position)
        if (message != null) {
            Log.d("DEBUG_C", "msg: " + message.text + " i: " + position + " header " + message.headerPosition + " hour: " + message.hour)
            // Each layout holds only some of these views, so the ?. calls skip the missing ones;
            // for example, a text layout has no image view and loads nothing.
            holder.mDate?.text = message.hour
            holder.mImage?.let {
                picasso.load(getPreviewUrl(message)).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(it)
            }
            holder.mText?.text = message.text

            val headerTitle : String?
            val prev = if (position == 0) null else getItem(position - 1)
            // A first row, or one whose previous item is not loaded, gets a header from its own
            // date alone. Otherwise both dates are passed, and a null title hides the header.
            headerTitle = if (prev == null) {
                Utils.getHeaderTitle(context, message.date)
            } else {
                Utils.getHeaderTitle(context, message.date, prev.date)
            }
            if (headerTitle != null) {
                holder.llHeader?.visibility = View.VISIBLE
                holder.tvTitle?.text = headerTitle
            } else {
                holder.llHeader?.visibility = View.GONE
            }
        }
    }

    private fun decodeType(message: ChatMessageModel): Int {
        // Example: when sender equals mReceiver and text is empty, the result is
        // STATE_USER_MESSAGE_IMAGE (2). When the sender differs and the text is non-empty, the
        // result is STATE_MY_MESSAGE_TEXT (3).
        return if (mReceiver == message.sender) if (!TextUtils.isEmpty(message.text)) STATE_USER_MESSAGE_TEXT else STATE_USER_MESSAGE_IMAGE else if (!TextUtils.isEmpty(message.text)) STATE_MY_MESSAGE_TEXT else STATE_MY_MESSAGE_IMAGE

    }

    fun getPreviewUrl(message: ChatMessageModel): String {
        // Uses the advertisement path when conversationType equals ADVERT_TYPE_ADVERTISEMENT and
        // the buy_request path otherwise, then appends the string form of imageIdList.
        return if (conversationType == AdvertModel.ADVERT_TYPE_ADVERTISEMENT) "https://market-api.example/api/v1/web/api/market/message/image/load/advertisement/" + message.imageIdList else "https://market-api.example/api/v1/web/api/market/message/image/load/buy_request/" + message.imageIdList
    }
}
