/*
 * Maps category ids 1 to 4 to their icon drawables; any other id, including 0 or a negative one,
 * gets the generic icon.
 */
package com.zalvania.mymarket.utils

import com.zalvania.mymarket.R

class CategoryUtil {
    companion object {
        fun getCategoryIconById(id: Long): Int {
            return when (id) {
                1L -> R.drawable.ic_cat_house
                2L -> R.drawable.ic_cat_electro
                3L -> R.drawable.ic_cat_clothes
                4L -> R.drawable.ic_cat_car
                else -> R.drawable.ic_cat_all
            }
        }
    }
}
