package com.zalvania.mymarket.filechooser

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button

import com.zalvania.mymarket.R

class ConfirmDialog(context: Context, private val callback: Callback)
    : Dialog(context) {

    interface Callback {

        fun openMessages()

    }

    init {
        // Must run before setContentView, or the window feature cannot be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Transparent window background, so only the layout's own drawing shows.
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_send_message_confirm)

        // The callback runs first, then the dialog closes.
        findViewById<Button>(R.id.b_messages).setOnClickListener {
            callback.openMessages()
            dismiss()
        }
        findViewById<Button>(R.id.b_close).setOnClickListener { dismiss() }
    }

}
