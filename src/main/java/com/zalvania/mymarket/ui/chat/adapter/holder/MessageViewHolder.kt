/*
 * Looks up by id the views that one chat row can show. Each view is null when itemView is null or
 * the inflated layout lacks that id, which is why the adapter binds them with ?. calls.
 */
package com.zalvania.mymarket.ui.chat.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class MessageViewHolder(itemView: View?, listener: BaseRecyclerAdapter.OnItemClick?) : BaseRecyclerAdapter.BaseViewHolder(itemView, listener) {
    internal val mText = itemView?.findViewById<TextView>(R.id.item_message_text)
    internal val mImage : ImageView? = itemView?.findViewById(R.id.item_message_image)
    internal val mDate : TextView? = itemView?.findViewById(R.id.item_message_date)

    /**
     * The adapter toggles the visibility of this header container and fills tvTitle with the date
     * title.
     */
    internal val llHeader : View? = itemView?.findViewById(R.id.ll_header)
    internal val tvTitle : TextView? = itemView?.findViewById(R.id.tv_title)
}
