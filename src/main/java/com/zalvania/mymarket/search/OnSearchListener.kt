package com.zalvania.mymarket.search

interface OnSearchListener {
    /**
     * @param query User text to perform search
     */
    fun onQuery(query: String)

    /**
     * Counterpart of onQuery, called with no text when the search query is reset.
     */
    fun onQueryReset()
}
