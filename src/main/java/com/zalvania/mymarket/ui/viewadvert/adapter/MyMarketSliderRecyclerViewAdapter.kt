/*
 * Extends the banner slider's recycler adapter and replaces only view holder creation: each slide
 * becomes a bare ImageView that gets the layout params passed to the constructor and is wrapped in
 * an ImageSlideViewHolder. Looping, touch handling and position control are passed through to the
 * superclass.
 */
package com.zalvania.mymarket.ui.viewadvert.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ss.com.bannerslider.adapters.PositionController
import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.adapters.SliderRecyclerViewAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

class MyMarketSliderRecyclerViewAdapter(
    iSliderAdapter: SliderAdapter?, loop: Boolean, imageViewLayoutParams: ViewGroup.LayoutParams?,
    itemOnTouchListener: View.OnTouchListener?, positionController: PositionController?
) : SliderRecyclerViewAdapter(
    iSliderAdapter,
    loop,
    imageViewLayoutParams,
    itemOnTouchListener,
    positionController
) {

    /**
     * Kept here so onCreateViewHolder can apply the same params that went to the superclass.
     */
    private val mImageViewLayoutParams: ViewGroup.LayoutParams? = imageViewLayoutParams


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = mImageViewLayoutParams
        // Lets the view adjust its bounds to keep the image's aspect ratio.
        imageView.adjustViewBounds = true
        return ImageSlideViewHolder(imageView)
    }


}
