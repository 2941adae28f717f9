/*
 * Represents one image slot of an advert being edited. It is either uploaded (mImageId and mUrl
 * set) or local (mImageUri set). Gson annotations map it to JSON, and it round-trips through a
 * Parcel. isMyImage ties an entry to the Previewable shown for it.
 */
package com.zalvania.mymarket.ui.create.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageUploadModel : Parcelable {
    var imageId = ""
    /**
     * Gson reads and writes advertId under the key "id", and isMain under "main".
     */
    @SerializedName("id")
    var advertId = 0
    @SerializedName("main")
    var isMain = false
    var image: String? = null

    @Expose
    var mImageUri: Uri? = null
    @Expose
    var mImageId: String? = null
    @Expose
    var mUrl: String? = null

    constructor()

    /**
     * An empty Uri string means no local image, so mImageUri stays null. Null image and mUrl
     * values come back as "".
     */
    constructor(source: Parcel) : this() {
        advertId = source.readInt()
        isMain = source.readInt() == 1
        image = source.readString() ?: ""
        val uri = source.readString() ?: ""
        if (!TextUtils.isEmpty(uri)) {
            mImageUri = Uri.parse(uri)
        }
        mImageId = source.readString()
        mUrl = source.readString() ?: ""
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(advertId)
        dest.writeInt(if (isMain) 1 else 0)
        dest.writeString(image)
        // Nulls are written as "" so the reader's empty check can restore the absent Uri.
        dest.writeString(mImageUri?.toString() ?: "")
        dest.writeString(mImageId ?: "")
        dest.writeString(mUrl ?: "")
    }

    /**
     * Matches either by uploaded id against rawPath or by local Uri against preview. A LocalImage
     * built from the Uri u matches through u.toString().
     */
    fun isMyImage(prev: Previewable): Boolean =
            mImageId == prev.rawPath || mImageUri?.toString() == prev.preview

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ImageUploadModel> = object : Parcelable.Creator<ImageUploadModel> {
            override fun createFromParcel(source: Parcel): ImageUploadModel {
                return ImageUploadModel(source)
            }

            override fun newArray(size: Int): Array<ImageUploadModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
