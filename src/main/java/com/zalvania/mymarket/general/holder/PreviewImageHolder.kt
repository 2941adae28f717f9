/*
 * Inflates item_preview_image into the given parent without attaching it, and exposes its image
 * view for the adapter to fill.
 */
package com.zalvania.mymarket.general.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class PreviewImageHolder(ctx: Context, listener: BaseRecyclerAdapter.OnItemClick?, parent: ViewGroup) :
        BaseRecyclerAdapter.BaseViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_preview_image, parent, false), listener) {

    val mImage: ImageView = mView.findViewById(R.id.item_preview_image_image)

}
