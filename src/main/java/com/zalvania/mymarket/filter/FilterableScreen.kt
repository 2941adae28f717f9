/*
 * Defines what a navigable screen implements to take part in filtering. The add, search, filter
 * and back switches default to true and the filter model defaults to null. Requesting state,
 * handling loader errors, and running, restoring and resetting filters have no default and must be
 * implemented.
 */
package com.zalvania.mymarket.filter

import androidx.loader.content.Loader

import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.ui.home.NavigationMemberable
import com.selretia.hormuudapp.core.model.BaseResultModel

interface FilterableScreen: NavigationMemberable {
    fun getFilterModel(): FilterModel? = null

    fun allowAdd(): Boolean = true
    fun allowSearch(): Boolean = true
    fun allowFilters(): Boolean = true
    fun allowBack(): Boolean = true

    fun requestFilterState()

    fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>)
    fun onRunFiltering(filters: FilterModel)
    fun onRestore(filters: FilterModel)
    fun onFilterReset()
}
