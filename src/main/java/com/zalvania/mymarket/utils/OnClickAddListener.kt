package com.zalvania.mymarket.utils

/**
 * Single callback for an add action; each implementer decides what clicking add does.
 */
interface OnClickAddListener {
    fun clickAdd()
}
