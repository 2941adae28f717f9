/*
 * Declares one callback that passes a chosen option together with an integer id.
 */
package com.zalvania.mymarket.filter

import com.zalvania.mymarket.filter.model.OptionModel

interface FilterDataProvider {

    fun selectFilter(id: Int, option: OptionModel)
}
