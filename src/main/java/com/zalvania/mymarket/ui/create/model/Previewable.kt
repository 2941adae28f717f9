/*
 * Describes an image that can be previewed; every member except preview and setMain has a default.
 */
package com.zalvania.mymarket.ui.create.model

import android.net.Uri

interface Previewable {
    val preview: String
    val isLocal: Boolean get() = false
    val rawPath: String get() = ""
    fun getPreviewUri() : Uri = Uri.EMPTY
    val isMock: Boolean get() = false
    fun isMain(): Boolean =false
    fun setMain(status : Boolean)
}
