/*
 * Request code and intent extra key shared by the contact picker.
 */
package com.zendara.selfcares.contactPicker

const val RC_READ_CONTACTS: Int = 3000
const val EXTRA_SELECTED_CONTACTS: String  ="extra_selected_contacts"
