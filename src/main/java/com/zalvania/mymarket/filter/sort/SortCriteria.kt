package com.zalvania.mymarket.filter.sort

/**
 * Defaults to an empty field name with descending order until the caller sets both.
 */
class SortCriteria {
    var entityFieldName: String = ""
    var sortAscending = false

    /**
     * The loaders' name for sortAscending; it has no field of its own, so the JSON keeps one key.
     */
    var isSortAscending: Boolean
        get() = sortAscending
        @JvmName("assignSortAscending") set(value) { sortAscending = value }
}
