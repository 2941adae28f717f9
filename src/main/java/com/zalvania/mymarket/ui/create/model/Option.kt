/*
 * Holds an id, a label and an icon value that Android can parcel. writeToParcel writes a long,
 * then a string, then an int, and the secondary constructor reads them back in that same order.
 * CREATOR uses that constructor to rebuild instances.
 */
package com.zalvania.mymarket.ui.create.model

import android.os.Parcel
import android.os.Parcelable

data class Option(public var id: Long,
                  public var label: String,
                  public var icon: Int = 0): Parcelable{

    /**
     * A null string read from the parcel becomes an empty label. These reads must keep the order
     * of writeToParcel, or every field is misread.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString() ?: "",
            source.readInt()
            )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeInt(icon);
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
            override fun createFromParcel(source: Parcel): Option {
                return Option(source)
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }
    }
}
