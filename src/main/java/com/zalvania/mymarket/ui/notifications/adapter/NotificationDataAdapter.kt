/*
 * Binds notification models to swipe-layout rows in a paged list. The diff callback treats rows as
 * the same notification when their ids match, and as unchanged when the models are equal. The
 * selection listener is passed to the base class and to each holder, so a row's delete tap reaches
 * the fragment.
 */
package com.zalvania.mymarket.ui.notifications.adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.notifications.adapter.holder.NotificationViewHolder
import com.zalvania.mymarket.ui.notifications.model.NotificationModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter

class NotificationDataAdapter(context: Context?,
                               val itemSelectedListener: NotificationViewHolder.OnItemSelected?):
    BasePagedListAdapter<NotificationModel, NotificationViewHolder>(context, itemSelectedListener, object :
        DiffUtil.ItemCallback<NotificationModel>() {
        override fun areItemsTheSame(
            oldItem: NotificationModel,
            newItem: NotificationModel
        ): Boolean {
            // Matching on id lets a refreshed page keep the same row for the same notification
            // even when its content has changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: NotificationModel,
            newItem: NotificationModel
        ): Boolean {
            // Uses NotificationModel's equals to decide whether the row needs to be bound again.
            return oldItem == newItem
        }
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_notification_swipe, parent, false), itemSelectedListener
        )
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // getItem returns null for placeholders, and in that case the row is left as it was.
        val item = getItem(position)
        item?.let {
            with(holder) {
                notification?.apply {
                    text = it.content
                }
                date?.apply {
                    text = DateUtils.getRelativeTimeSpanString(
                        Utils.convertStringToDate(item.date ?: "").time
                    ).toString()
                }
            }
        }
    }
}
