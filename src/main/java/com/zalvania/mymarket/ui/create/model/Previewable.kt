package com.zalvania.mymarket.ui.create.model

import android.net.Uri

interface Previewable {
    fun getPreview(): String
    fun isLocal():Boolean = false
    fun getRawPath() : String = ""
    fun gePreviewUti() : Uri = Uri.EMPTY
    fun isMock(): Boolean =false
    fun isMain(): Boolean =false
    /**
     * setMain has no default body, so every implementation must define it.
     */
    fun setMain(status : Boolean)
}
