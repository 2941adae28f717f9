/*
 * Connects a ViewPager2 to the PagerIndicatorView listener contract by forwarding page-scroll
 * events to whichever callback was set. Setting a callback registers one inner listener and pushes
 * the current state at once. Setting null unregisters that listener, so scroll events only reach a
 * non-null callback.
 */
package com.zendara.selfcares.util

import androidx.viewpager2.widget.ViewPager2

/**
 * PagerListener implementation for ViewPager2
 */
class ViewPager2PagerListener(
    private val pager: ViewPager2
) : PagerIndicatorView.PagerListener {
    private var callback: PagerIndicatorView.PagerCallback? = null
    private val pageChangeListener = PageChangeListener()

    override fun setPagerCallback(callback: PagerIndicatorView.PagerCallback?) {
        this.callback = callback
        if (callback != null) {
            // Unregistered first, so a second callback does not register the listener twice.
            pager.unregisterOnPageChangeCallback(pageChangeListener)
            pager.registerOnPageChangeCallback(pageChangeListener)
            // Pushes the item count and the current position right away, with zero offset, so the
            // indicator is correct before the first scroll.
            pageChangeListener.onPageScrolled(pager.currentItem, 0.0f, 0)
        } else {
            pager.unregisterOnPageChangeCallback(pageChangeListener)
        }
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            callback!!.setItemCount(pager.adapter!!.itemCount)
            callback!!.setPageScrolled(position, positionOffset)
        }
    }
}
