/*
 * Copies the image links into its own list and binds the link at each position to that slide's
 * holder; getItem reads a link by the same index.
 */
package com.zalvania.mymarket.ui.viewadvert.adapter

import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

class SliderImageDataAdapter(imageLinks: List<String>) : SliderAdapter() {
    /**
     * Filled by addAll in init, so later changes to the caller's list do not change the slides.
     */
    private var mImages = ArrayList<String>()

    init {
        mImages.addAll(imageLinks)
    }

    override fun getItemCount() = mImages.size

    override fun onBindImageSlide(position: Int, imageSlideViewHolder: ImageSlideViewHolder?) {
        imageSlideViewHolder?.bindImageSlide(mImages[position])
    }

    fun getItem(position: Int): String = mImages[position]
}
