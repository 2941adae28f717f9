package com.zalvania.mymarket.filter.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The filter state of a list: location, category, subcategory and sort order. A new model has
 * every id at -1, which means no filter and the server's default order.
 */
class FilterModel() : Parcelable {
    var location = OptionModel()
    var category = OptionModel()
    var subCategory = OptionModel()
    var sortBy = OptionModel()

    constructor(source: Parcel) : this() {
        location = readOption(source)
        category = readOption(source)
        subCategory = readOption(source)
        sortBy = readOption(source)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        for (option in arrayOf(location, category, subCategory, sortBy)) {
            dest.writeInt(option.id)
            dest.writeString(option.title)
            dest.writeInt(if (option.enabled) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        private fun readOption(source: Parcel) =
            OptionModel(source.readInt(), source.readString().orEmpty(), source.readInt() == 1)

        @JvmField
        val CREATOR: Parcelable.Creator<FilterModel> = object : Parcelable.Creator<FilterModel> {
            override fun createFromParcel(source: Parcel): FilterModel = FilterModel(source)

            override fun newArray(size: Int): Array<FilterModel?> = arrayOfNulls(size)
        }
    }
}
