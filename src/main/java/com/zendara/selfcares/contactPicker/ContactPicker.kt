/*
 * Launches ContactPickerActivity for a result from an Activity or a Fragment after handing the
 * ContactPickerItem to ContactPickerUI.setPickerUI. The companion function reads the selected
 * MyContacts list back out of the result intent.
 */
package com.zendara.selfcares.contactPicker

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.zendara.selfcares.contactPicker.model.ContactPickerItem
import com.zendara.selfcares.contactPicker.model.MyContacts
import com.zendara.selfcares.contactPicker.util.ContactPickerUI

class ContactPicker {


    companion object {
        /**
         * Returns null when data is null or has no list under EXTRA_SELECTED_CONTACTS.
         */
        fun getSelectedContacts(data: Intent?): ArrayList<MyContacts>? {
            return data?.getParcelableArrayListExtra(
                EXTRA_SELECTED_CONTACTS
            )
        }
    }


    fun startPickerForResult(activity: Activity?, item: ContactPickerItem, requestCode: Int) {


        ContactPickerUI.setPickerUI(item)
        val intent =
            Intent(activity, ContactPickerActivity::class.java)
        // With a null activity nothing is launched, but the picker UI setting has still been
        // stored.
        activity?.startActivityForResult(intent, requestCode)

    }

    fun startPickerForResult(fragment: Fragment?, item: ContactPickerItem, requestCode: Int) {

        ContactPickerUI.setPickerUI(item)
        val intent =
            Intent(fragment?.context, ContactPickerActivity::class.java)
        // The result comes back to the fragment's onActivityResult with this requestCode.
        fragment?.startActivityForResult(intent, requestCode)

    }
}
