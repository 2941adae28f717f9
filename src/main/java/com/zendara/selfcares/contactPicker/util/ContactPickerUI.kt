/*
 * Process-wide holder for the picker settings; setPickerUI must run before getPickerItem, which
 * otherwise throws because the field is lateinit.
 */
package com.zendara.selfcares.contactPicker.util

import com.zendara.selfcares.contactPicker.model.ContactPickerItem

object ContactPickerUI {
    private lateinit var contactPickerItem: ContactPickerItem
    fun setPickerUI(contactPickerItem: ContactPickerItem) {
        this.contactPickerItem = contactPickerItem
    }

    fun getPickerItem() = contactPickerItem
}
