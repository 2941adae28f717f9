package com.zalvania.mymarket.filter.loader.model

/**
 * A category or subcategory of the market. id -1 is the client-side "all categories" entry;
 * iconId names the icon the server serves under category/icon/load/{iconId}.
 */
data class CategoryModel(
    var id: Int = 0,
    var name: String = "",
    var iconId: Int = 0
)
