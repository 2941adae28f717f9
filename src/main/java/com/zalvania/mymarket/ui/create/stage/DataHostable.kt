/*
 * The parent of the creation steps shares the edited advert and receives each step's readiness.
 */
package com.zalvania.mymarket.ui.create.stage

import com.zalvania.mymarket.ui.create.model.EditableAdvert

interface DataHostable {
    val advert: EditableAdvert?

    fun stage1Ready(forward: Boolean)
    fun stage2Ready(forward: Boolean)
    fun stage3Ready(forward: Boolean)
}
