/*
 * Feeds a list of Previewable items into PreviewImageHolder rows and loads each real item's
 * preview image into the row through the Picasso instance passed in.
 */
package com.zalvania.mymarket.general.adapter

import android.content.Context
import android.view.ViewGroup
import com.zalvania.mymarket.R
import com.zalvania.mymarket.general.holder.PreviewImageHolder
import com.zalvania.mymarket.ui.create.model.Previewable
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

class PreviewImageDataAdapter(
        context: Context?,
        listener: BaseRecyclerAdapter.OnItemClick?,
        val picasso: Picasso
) : BaseRecyclerAdapter<Previewable, PreviewImageHolder>(context, listener) {

    init {
        // Declares item ids stable, so RecyclerView can match holders to the same item when the
        // list changes.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewImageHolder {
        return PreviewImageHolder(context, listener, parent)
    }

    override fun onBindViewHolder(holder: PreviewImageHolder, position: Int) {
        val preview = getItem(position)
        // Null and mock items are skipped. A width of 600 with a height of 0 lets Picasso scale
        // the height to keep the aspect ratio. The launcher icon shows while loading and on
        // failure.
        if (preview != null && !preview.isMock) {
            picasso.load(preview.preview)
                    .resize(600, 0)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.mImage)
        }
    }
}
