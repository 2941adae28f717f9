/*
 * Previewable for an image picked on the device. Both preview and rawPath are its Uri string, and
 * isLocal is always true.
 */
package com.zalvania.mymarket.ui.create.model

import android.net.Uri

class LocalImage(private val mImageLocation: Uri?, private val mImageUploadModel: ImageUploadModel?) : Previewable {
    override val preview: String
        get() = mImageLocation.toString()

    /**
     * A null location yields Uri.EMPTY rather than null.
     */
    override fun getPreviewUri(): Uri = mImageLocation ?: Uri.EMPTY

    override val rawPath: String
        get() = mImageLocation.toString()

    override fun setMain(status: Boolean) {
        mIsMain = status
    }

    override val isLocal: Boolean
        get() = true

    constructor (uri: Uri) : this(uri, null)

    /**
     * Reports the wrapped upload model's flag, or false when there is none.
     */
    override fun isMain(): Boolean {
        return if (mImageUploadModel == null) {
            false
        } else mImageUploadModel.isMain
    }

    private var mIsMain: Boolean = false

}
