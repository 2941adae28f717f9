/*
 * Declares one callback for reacting to an option chosen under an integer id.
 */
package com.zalvania.mymarket.filter

import com.zalvania.mymarket.filter.model.OptionModel

interface FilterSelectable {
    fun onFilterSelected(id: Int, option: OptionModel)
}
