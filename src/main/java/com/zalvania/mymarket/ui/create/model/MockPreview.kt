/*
 * Placeholder Previewable with a fixed preview string; it reports as local and mock, and setMain
 * does nothing.
 */
package com.zalvania.mymarket.ui.create.model

class MockPreview : Previewable {

    override val preview: String
        get() = "mock://"

    override val isLocal: Boolean
        get() = true

    override val isMock: Boolean
        get() = true

    override fun setMain(status: Boolean) {
    }
}
