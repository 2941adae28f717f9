/*
 * Shows one SendBird group channel in a RecyclerView whose adapter list keeps the messages oldest
 * first. Startup runs connect, then openChannel, then the first loadMessages. Scrolling to the top
 * pages older messages in at the front, while sends and the channel handler registered in onResume
 * append new ones through addMessage, which drops duplicates by messageId. connectedHere records
 * whether this screen made the connection, so onDestroy disconnects only then.
 */
package com.zendara.selfcares.sendBird

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.PreviousMessageListQuery
import com.sendbird.android.SendBird
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

/**
 * One chat channel: its messages, oldest at the top, newer ones arriving while the screen is open,
 * and a box to send text. Opened from the channel list with GROUP_CHANNEL_URL and userId, or from
 * a chat notification with the channel URL alone; the chat user is then built from the stored
 * profile the same way as elsewhere. Connects to the chat only when no user is connected yet, and
 * then disconnects again when the screen goes.
 */
class GroupChatFragment : Fragment() {
    private lateinit var channelUrl: String
    private var channel: GroupChannel? = null
    /**
     * Created once per opened channel. Each load returns the page before the previous one, so the
     * query must persist between loads.
     */
    private var messageQuery: PreviousMessageListQuery? = null
    /**
     * Prevents overlapping page loads, since every scroll event at the top calls loadMessages.
     */
    private var loadingOlder = false
    /**
     * True only when connect succeeded here, so a connection owned by another screen is left open.
     */
    private var connectedHere = false
    private var progressDialog: Dialog? = null
    private val adapter = GroupChatMessageAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A required argument; a missing URL throws here.
        channelUrl = requireArguments().getString(ChatWithAgentFragment.EXTRA_GROUP_CHANNEL_URL)!!
        progressDialog = requireContext().createProcessDialog()
        val recycler = view.findViewById<RecyclerView>(R.id.chat_recycler)
        // stackFromEnd pins the content to the bottom, so a short chat sits just above the input
        // box.
        recycler.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reaching the top loads the page of messages before the oldest one shown.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) loadMessages()
            }
        })
        view.findViewById<AppCompatButton>(R.id.chat_send_btn).setOnClickListener { sendMessage() }
        connect()
    }

    private fun connect() {
        // An existing connection is reused, and connectedHere stays false.
        if (SendBird.getCurrentUser() != null) return openChannel()
        val profile = ProfileDataStore.getProfileInfo(requireContext())
        // A userId argument wins; otherwise the id is built from the stored profile, so mobile 600
        // and userId 42 give "Customer_mobile_600_id_42". With no profile, both parts read "null".
        val userId = arguments?.getString("userId")
            ?: "Customer_mobile_${profile?.mobile}_id_${profile?.userId}"
        progressDialog?.show()
        SendBird.connect(userId) { _, e ->
            progressDialog?.dismiss()
            // On failure, the retry dialog repeats the whole connect, including the choice of user
            // id.
            if (e != null) {
                retryAPIDialog(activity, "Can't Connect To SendBird.") { connect() }
                return@connect
            }
            connectedHere = true
            openChannel()
        }
    }

    private fun openChannel() {
        progressDialog?.show()
        GroupChannel.getChannel(channelUrl) { groupChannel, e ->
            progressDialog?.dismiss()
            if (e != null) {
                retryAPIDialog(activity, "Can't open this chat, Please try again.") { openChannel() }
                return@getChannel
            }
            channel = groupChannel
            activity?.findViewById<AppCompatTextView>(R.id.toolbar_title)?.text = groupChannel.name
            // A fresh query starts from the newest message, so the first load brings the latest
            // page.
            messageQuery = groupChannel.createPreviousMessageListQuery()
            loadMessages()
        }
    }

    private fun loadMessages() {
        val query = messageQuery ?: return
        if (loadingOlder) return
        loadingOlder = true
        // false asks for the page oldest first, matching the list. With 30 messages shown and 30
        // more loaded, the new page takes rows 0 to 29 and the old ones move to 30 to 59.
        query.load(PAGE_SIZE, false) { list, e ->
            loadingOlder = false
            // A failed load, or a screen already torn down, leaves the list as it is; the next
            // scroll to the top tries again.
            if (e != null || view == null) return@load
            val wasEmpty = adapter.messages.isEmpty()
            adapter.messages.addAll(0, list)
            adapter.notifyItemRangeInserted(0, list.size)
            // Only the first page scrolls to the newest message; older pages leave the scroll
            // position to the layout.
            if (wasEmpty) scrollToLast()
            channel?.markAsRead()
        }
    }

    private fun sendMessage() {
        val edit = requireView().findViewById<AppCompatEditText>(R.id.chat_message_edit)
        val text = edit.text.toString().trim()
        // Nothing is sent until the channel has opened.
        val current = channel ?: return
        if (text.isEmpty()) return
        current.sendUserMessage(text) { message, e ->
            if (e != null) {
                App.showToast("Message not sent, Please try again.")
                return@sendUserMessage
            }
            // The box is cleared only on success, so a message that failed stays for another try.
            edit.text?.clear()
            addMessage(message)
        }
    }

    private fun addMessage(message: BaseMessage) {
        // A message can come back both from sending and from the event poll; it is shown once.
        if (adapter.messages.any { it.messageId == message.messageId }) return
        adapter.messages.add(message)
        adapter.notifyItemInserted(adapter.messages.size - 1)
        scrollToLast()
    }

    private fun scrollToLast() {
        // Skips the empty list, where itemCount - 1 would be -1.
        if (adapter.itemCount > 0)
            view?.findViewById<RecyclerView>(R.id.chat_recycler)?.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume and removed on pause, so live messages arrive only while the
        // screen is visible.
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(baseChannel: BaseChannel, baseMessage: BaseMessage) {
                // The handler sees messages from every channel; only this channel's are shown and
                // marked read.
                if (baseChannel.url == channelUrl) {
                    addMessage(baseMessage)
                    channel?.markAsRead()
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID)
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
        // Disconnects only a connection this screen made; the empty callback ignores the result.
        if (connectedHere) SendBird.disconnect {}
    }

    companion object {
        /**
         * A fixed handler id, so registering again replaces the earlier handler instead of adding
         * a second one.
         */
        private const val CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHAT"
        /**
         * The number of messages per page, for both the first load and each older page.
         */
        private const val PAGE_SIZE = 30
    }
}
