/*
 * Parcelable contact entry carrying an id, name, one chosen number, a selection flag, an optional
 * photo URI and the contact's full number list; writeToParcel and CREATOR must handle the fields
 * in the same order.
 */
package com.zendara.selfcares.contactPicker.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class MyContacts(
    var contactId: String? = null,
    var contactName: String? = null,
    var contactNumber: String? = null,
    var isSelected: Boolean = false,
    var photoUri: Uri? = null,
    var contactNumberList: ArrayList<String> = arrayListOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(contactId)
        writeString(contactName)
        writeString(contactNumber)
        // Booleans are written as 1 or 0; the reader treats any nonzero value as true.
        writeInt(if (isSelected) 1 else 0)
        writeParcelable(photoUri, flags)
        writeStringList(contactNumberList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyContacts> {
        override fun createFromParcel(parcel: Parcel): MyContacts {
            // Reads fields in exactly the order writeToParcel wrote them; changing either side
            // alone shifts and corrupts every later field.
            return MyContacts(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readParcelable(MyContacts::class.java.classLoader),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<MyContacts?> {
            return arrayOfNulls(size)
        }
    }
}
