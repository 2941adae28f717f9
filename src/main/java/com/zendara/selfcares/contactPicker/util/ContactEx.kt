/*
 * Queries every phone row from the device contacts provider and groups the rows by contact id so
 * each contact collects its distinct numbers. It then flattens them into one entry per number,
 * sorted by name, and passes the list to a callback on the calling thread. Flattening reads
 * ContactPickerUI's shared picker item, so setPickerUI must run before getAllContacts.
 */
package com.zendara.selfcares.contactPicker.util

import android.app.Activity
import android.provider.ContactsContract
import com.zendara.selfcares.contactPicker.model.MyContacts

class ContactEx {

    /**
     * With a null activity the query is skipped and onCompleted receives an empty list.
     */
    fun getAllContacts(activity: Activity?, onCompleted: (List<MyContacts>) -> Unit) {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // Keyed by contact id and holding the first row seen for each contact; insertion order is
        // kept, which later decides which contact keeps a shared number.
        val contactsMap = mutableMapOf<String, MyContacts>()
        val cursor =
            activity?.contentResolver?.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                null
            )

        cursor?.use { cur ->
            val contactIdIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
            val displayNameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            val phoneNumberIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

            while (cur.moveToNext()) {
                val contact = MyContacts()

                val contactId = cur.getLong(contactIdIndex).toString()
                val displayName: String = cur.getString(displayNameIndex)
                // Spaces are stripped so "555 1234" and "5551234" count as one number when
                // deduplicating.
                val phoneNumber = cur.getString(phoneNumberIndex).replace(" ", "")

                contact.contactId = contactId
                contact.contactName = displayName
                contact.contactNumber = phoneNumber
                contact.contactNumberList = arrayListOf(phoneNumber)

                // Several rows may belong to the same contact: merge their numbers into the first entry
                if (contactsMap[contactId] != null) {
                    val myContact = contactsMap[contactId]
                    // For example, rows (7, 555) and (7, 556) leave entry 7 with the list [555,
                    // 556], and a repeated 555 is not added again.
                    if (myContact?.contactNumberList?.contains(phoneNumber) == false)
                        myContact.contactNumberList.add(phoneNumber)
                    contact.contactNumberList = myContact?.contactNumberList!!
                } else {
                    contactsMap[contactId] = contact
                }
            }

            cur.close()
        }
        val contacts = filterContactsFromMap(contactsMap)

        onCompleted(contacts)
    }

    private fun filterContactsFromMap(contactMap: Map<String, MyContacts>): List<MyContacts> {
        val contactList = mutableListOf<MyContacts>()
        // Shared across all contacts, so a number listed under two contacts appears only once,
        // under whichever contact was queried first.
        val filterList = mutableListOf<String>()

        contactMap.forEach { contact ->
            val myContact = contact.value
            // The photo URI is chosen once per contact and shared by all its number entries;
            // reading the picker item throws if setPickerUI was never called.
            val photoUri = if (ContactPickerUI.getPickerItem().includePhotoUri) {
                if (ContactPickerUI.getPickerItem().getLargePhotoUri) {
                    getContactImageLargeUri(myContact.contactId?.toLong()!!)
                } else {
                    getContactImageUri(myContact.contactId?.toLong()!!)
                }
            } else
                null

            val itemContacts = myContact.contactNumberList
            itemContacts.forEach { num ->
                if (!filterList.contains(num)) {
                    val item = MyContacts(
                        contactId = myContact.contactId,
                        contactName = myContact.contactName,
                        contactNumber = num,
                        isSelected = false,
                        photoUri = photoUri,
                        contactNumberList = myContact.contactNumberList
                    )
                    contactList.add(item)
                    filterList.add(num)
                }
            }
        }
        if (contactList.size > 1)
            // compareValues puts null names first; the sort is stable, so entries of one contact
            // stay adjacent and in list order.
            contactList.sortWith { lh: MyContacts, rh: MyContacts ->
                compareValues(
                    lh.contactName,
                    rh.contactName
                )
            }
        return contactList
    }
}
