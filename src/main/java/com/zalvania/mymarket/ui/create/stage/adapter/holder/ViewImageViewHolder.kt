/*
 * Preview holder built from the item_image_view layout, used for cells that show an existing
 * image.
 */
package com.zalvania.mymarket.ui.create.stage.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zalvania.mymarket.R

class ViewImageViewHolder(ctx: Context, listener: BasePreviewViewHolder.OnPreviewClick?, parent: ViewGroup) :
    BasePreviewViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_image_view, parent, false), listener)
