package com.zalvania.mymarket.ui.create.model

import android.net.Uri

class PreviewableFactory {

    companion object {

        fun preparePreview(path: String, currentState : EditableAdvert?): Previewable {
            return when {
                // Matches only when the last "content:" is at index 0, so a path repeating it
                // later becomes RemoteImage.
                path.lastIndexOf("content:") == 0-> LocalImage(Uri.parse(path))
                path == "mock://" ->  MockPreview()
                else -> RemoteImage(path)
            }
        }

    }
}
