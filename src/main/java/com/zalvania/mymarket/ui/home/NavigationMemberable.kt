/*
 * Navigation contract whose defaults give a fixed avatar URL and disallow saving.
 */
package com.zalvania.mymarket.ui.home

interface NavigationMemberable {

    val avatarUrl: String
        get() = "https://market.example/api/v1/web/api/market/profile/picture/load"
    fun allowSave(): Boolean {
        return false
    }

    fun forceSave() {
    }
}
