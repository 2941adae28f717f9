package com.zalvania.mymarket.filter.loader.model

/**
 * One category of the subcategory tree, with its subcategories.
 */
class SubCategoryTreeModel {
    var id: Int = 0
    var name: String = ""
    var subcategories: List<CategoryModel>? = null
}
