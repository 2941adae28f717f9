/*
 * Base holder shared by both preview cells. It looks up the optional content, delete and
 * main-marker views from whichever layout was inflated and forwards delete taps to the listener.
 */
package com.zalvania.mymarket.ui.create.stage.adapter.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

open class BasePreviewViewHolder(itemView: View, onItemClick: BasePreviewViewHolder.OnPreviewClick?):BaseRecyclerAdapter.BaseViewHolder(itemView, onItemClick){

    val ivContent = itemView.findViewById<ImageView>(R.id.ivContent)
    val ivDelete = itemView.findViewById<ImageView>(R.id.ivDelete)
    var ivIsMain: View? = itemView.findViewById<View>(R.id.ivIsMain)
    var vIsMain: View? = itemView.findViewById<View>(R.id.vIsMain)

    init {
        // findViewById returns null when the layout lacks the view, so a cell without a delete
        // button gets no listener. The holder itself is passed so the receiver can locate the
        // item.
        ivDelete?.setOnClickListener {
            onItemClick?.onDelete(this)
        }
    }

    interface OnPreviewClick : BaseRecyclerAdapter.OnItemClick{
        fun onDelete(viewHolder: RecyclerView.ViewHolder)
    }
}
