/*
 * Holds one page of a paged response: Gson fills data from "items" and the total from "totalSize".
 * moveToCollection appends that page to the running mData list and clears data, so a second call
 * adds nothing until a new page arrives.
 */
package com.zalvania.mymarket.pagination.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.selretia.hormuudapp.core.BaseSomnetNetworkModel

open class BasePaginationModel<Model> : BaseSomnetNetworkModel() {

    @SerializedName("items")
    var data: Array<Model>? = null
        internal set

    @SerializedName("pageNumber")
    private var mPageNumber: Int = 0

    @SerializedName("totalSize")
    var size: Int = 0

    @Expose
    internal var mData: MutableList<Model> = ArrayList()

    var receiver: String = ""

    var collection: MutableList<Model>
        get() = mData
        set(value) {
            this.mData = value
        }

    fun moveToCollection() {
        data?.let {
            mData.addAll(it.asList())
            data = null
        }
    }
}
