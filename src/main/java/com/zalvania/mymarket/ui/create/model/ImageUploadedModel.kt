/*
 * Parcelable pair of ints, written and read in the order id then imageId. EditableAdvert carries a
 * list of these in imageDeleted through its own parcelling.
 */
package com.zalvania.mymarket.ui.create.model

import android.os.Parcel
import android.os.Parcelable

class ImageUploadedModel : Parcelable {
    var id: Int = 0
    var imageId: Int = 0

    constructor() {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(imageId)
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    constructor(source: Parcel) {
        id = source.readInt()
        imageId = source.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageUploadedModel> = object : Parcelable.Creator<ImageUploadedModel> {
            override fun createFromParcel(source: Parcel): ImageUploadedModel {
                return ImageUploadedModel(source)
            }

            override fun newArray(size: Int): Array<ImageUploadedModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
