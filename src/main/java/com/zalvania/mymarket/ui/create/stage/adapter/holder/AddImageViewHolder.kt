/*
 * Preview holder built from the item_image_add layout, used for the add-image cell of type 1.
 */
package com.zalvania.mymarket.ui.create.stage.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zalvania.mymarket.R

class AddImageViewHolder(ctx: Context, listener: BasePreviewViewHolder.OnPreviewClick?, parent: ViewGroup) :
        BasePreviewViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_image_add, parent, false), listener)
