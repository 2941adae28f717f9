/*
 * Paints in onDrawOver and reserves no item offsets, so each line lies over the top of the row
 * below.
 */
package com.zendara.selfcares.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a one-pixel grey line under every row but the last, inside the list's side padding.
 */
class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.LTGRAY }
    /**
     * One dp, never under one pixel: density 0.75 gives 1 px.
     */
    private val height = maxOf(1f, context.resources.displayMetrics.density)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        // Only laid-out children are visited; with one or none, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val bottom = parent.getChildAt(i).bottom.toFloat()
            c.drawRect(left, bottom, right, bottom + height, paint)
        }
    }
}
