package com.zalvania.mymarket.filter.sort

/**
 * Defaults to an empty field name with descending order until the caller sets both.
 */
class SortCriteria {
    var entityFieldName: String = ""
    var sortAscending = false
}
