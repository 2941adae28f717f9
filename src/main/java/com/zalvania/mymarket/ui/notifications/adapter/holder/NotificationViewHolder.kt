/*
 * Holds a notification row's text views and delete icon. Each view is looked up by id and may be
 * null, so every use goes through ?. to skip a missing one. A tap on the delete icon passes this
 * holder to the listener.
 */
package com.zalvania.mymarket.ui.notifications.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class NotificationViewHolder(itemView: View?, val listener: OnItemSelected?):
    BaseRecyclerAdapter.BaseViewHolder(itemView, listener) {

    val notification: TextView? = itemView?.findViewById(R.id.tvTitle)
    val date: TextView? = itemView?.findViewById(R.id.tvDescription)
    val delete: ImageView? = itemView?.findViewById(R.id.ivDelete)

    init {
        delete?.setOnClickListener {
            listener?.onDelete(this)
        }
    }

    interface OnItemSelected: BaseRecyclerAdapter.OnItemClick {

        /**
         * Receives the holder rather than a model, so the receiver reads adapterPosition at the
         * moment of the tap.
         */
        fun onDelete(holder: NotificationViewHolder)

    }
}
