/*
 * Extends PageArgs with category, subcategory, location, search text and sort criteria, each of
 * which starts as null.
 */
package com.zalvania.mymarket.pagination

import com.zalvania.mymarket.filter.sort.SortCriteria
import com.selretia.hormuudapp.core.PageArgs

open class SearchablePageArgs : PageArgs {

    constructor() : super()
    constructor(pageArgs: PageArgs) : super(pageArgs)

    var categoryId: String? = null
    var subcategoryId: String? = null
    var locationId: String? = null
    var search: String? = null
    var sortCriteria: SortCriteria? = null
}
