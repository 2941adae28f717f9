package com.zalvania.mymarket.ui.home

interface MavigationMemberable {

    fun getAvatarUrl(): String {
        return "https://market.example/api/v1/web/api/market/profile/picture/load"
    }
    /**
     * By default saving is refused and forceSave does nothing.
     */
    fun allowSave(): Boolean {
        return false
    }

    fun forceSave() {
    }
}
