/*
 * Parcelable market location holding an id and a name. The parcel stores the id first, then the
 * name, and the Parcel constructor reads them back in that same order.
 */
package com.zalvania.mymarket.filter.loader.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A market location. id -1 is the client-side "all locations" entry.
 */
data class LocationModel(
    var id: Int = 0,
    var name: String = ""
) : Parcelable {

    /**
     * A null name read from the parcel becomes an empty string.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString().orEmpty())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationModel> = object : Parcelable.Creator<LocationModel> {
            override fun createFromParcel(source: Parcel): LocationModel = LocationModel(source)

            override fun newArray(size: Int): Array<LocationModel?> = arrayOfNulls(size)
        }
    }
}
