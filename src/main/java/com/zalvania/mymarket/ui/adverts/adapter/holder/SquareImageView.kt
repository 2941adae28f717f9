package com.zalvania.mymarket.ui.adverts.adapter.holder

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Custom ImageView class to set views
 * on GridView or ListView sized by its width
 */
class SquareImageView : ImageView {
    /**
     * Set if cell used for grid layout
     */
    var isGrid = true

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Squares the view by its width in grid mode, by its height otherwise.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure must run first so measuredWidth and measuredHeight hold the constrained
        // size before one side is copied onto the other.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isGrid) {
            // The height spec is ignored here, so a cell measured 120 px wide always becomes
            // 120x120.
            setMeasuredDimension(measuredWidth, measuredWidth)
        } else {
            setMeasuredDimension(measuredHeight, measuredHeight)
        }
    }
}
