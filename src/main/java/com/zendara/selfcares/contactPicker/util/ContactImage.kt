package com.zendara.selfcares.contactPicker.util

import android.content.ContentUris
import android.net.Uri
import android.provider.ContactsContract

/** The contact's thumbnail photo. */
fun getContactImageUri(contactId: Long): Uri = Uri.withAppendedPath(
    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
)

/** The contact's full-size photo. */
fun getContactImageLargeUri(contactId: Long): Uri = Uri.withAppendedPath(
    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
    ContactsContract.Contacts.Photo.DISPLAY_PHOTO
)
