/*
 * Flags choosing whether contacts get a photo URI, and which size.
 */
package com.zendara.selfcares.contactPicker.model

class ContactPickerItem {
    var includePhotoUri = false
    var getLargePhotoUri = false
}
