/*
 * setPager hands the pager the private callback. The pager then pushes the page count and scroll
 * position into it, and the callback stores them in itemCount, position and offset. It then asks
 * for a redraw, and also for a new layout when the count changes, since the measured width depends
 * on it. onMeasure and onDraw read the same fields.
 */
package com.zendara.selfcares.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page, with the current page's dot filled. The pager side is reached
 * through a PagerListener, which reports the page count and scroll position to this view.
 */
class PagerIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    interface PagerListener {
        fun setPagerCallback(callback: PagerCallback?)
    }

    interface PagerCallback {
        fun setItemCount(count: Int)
        fun setPageScrolled(position: Int, positionOffset: Float)
    }

    private var pager: PagerListener? = null
    private var itemCount = 0
    private var position = 0
    private var offset = 0f
    /**
     * With density 2, radius is 8 px and each dot takes a 24 px slot.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val spacing = 3 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setPager(pager: PagerListener) {
        // Unhooks the previous pager first so it no longer drives this view.
        this.pager?.setPagerCallback(null)
        this.pager = pager
        pager.setPagerCallback(callback)
    }

    private val callback = object : PagerCallback {
        override fun setItemCount(count: Int) {
            if (count != itemCount) {
                itemCount = count
                requestLayout()
            }
            invalidate()
        }

        override fun setPageScrolled(position: Int, positionOffset: Float) {
            this@PagerIndicatorView.position = position
            offset = positionOffset
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (itemCount * spacing + paddingLeft + paddingRight).toInt()
        val height = (2 * radius + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (itemCount == 0) return
        // Centres the row in the full width: a width of 200 with five dots at spacing 24 gives
        // start (200 − 120) / 2 + 12 = 52, with dots at 52, 76, 100, 124 and 148.
        val start = (width - itemCount * spacing) / 2 + spacing / 2
        val cy = height / 2f
        paint.color = Color.LTGRAY
        for (i in 0 until itemCount) canvas.drawCircle(start + i * spacing, cy, radius, paint)
        // The filled dot slides towards the next page while the pager is dragged.
        paint.color = Color.DKGRAY
        // Position 1 with offset 0.5 puts the filled dot at start + 1.5 spacing, midway between
        // dots 1 and 2.
        canvas.drawCircle(start + (position + offset) * spacing, cy, radius, paint)
    }
}
