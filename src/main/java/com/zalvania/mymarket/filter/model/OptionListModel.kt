package com.zalvania.mymarket.filter.model

/**
 * A filter chip of the advert list. type: 1 location, 2 subcategory, 3 search text.
 */
class OptionListModel(val type: Int, val id: Int, val title: String, val enabled: Boolean = true)
