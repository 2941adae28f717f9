package com.zalvania.mymarket.general

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MessageReceiver(private val callback: Callback) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val data = intent?.getStringExtra(KEY_ID)
        // A missing extra or intent maps to chat id 0; non-numeric text makes parseInt throw
        // NumberFormatException.
        val id = Integer.parseInt(data ?: "0")
        callback.receivedMessage(id)
    }

    interface Callback {
        /**
         * Callbacks when chat in conversation is sent next message
         * @param chatId the chat which has received next message
         */
        fun receivedMessage(chatId: Int)
    }

    companion object {
        const val TAG = "MESSAGE_RECEIVER"
        const val KEY_ID = "KEY_ID"
    }
}
