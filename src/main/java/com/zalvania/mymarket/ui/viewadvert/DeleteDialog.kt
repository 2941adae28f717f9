/*
 * Shows a title-less confirmation dialog with a transparent window background, whose text is the
 * string resource id in message; the delete button calls Callback.delete before closing, while the
 * close button only dismisses.
 */
package com.zalvania.mymarket.ui.viewadvert

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.zalvania.mymarket.R

class DeleteDialog(context: Context, val message: Int, private val callback: Callback) : Dialog(context) {

	init {
		// The title feature has to be dropped before setContentView below, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		setContentView(R.layout.dialog_delete_advert)
		val tvMessage = findViewById<TextView>(R.id.tvMessage)
		tvMessage?.let{tvMessage.setText(message)}

		findViewById<Button>(R.id.b_delete).setOnClickListener {
			callback.delete()
			dismiss()
		}

		findViewById<Button>(R.id.b_close).setOnClickListener {
			dismiss()
		}

	}

	interface Callback {

		fun delete()
	}
}
