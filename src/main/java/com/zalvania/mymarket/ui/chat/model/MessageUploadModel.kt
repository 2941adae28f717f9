/*
 * Carries an outgoing message through a Parcel, writing and reading its five fields in the same
 * order: text, advertId, type, receiver, images.
 */
package com.zalvania.mymarket.ui.chat.model

import android.os.Parcel
import android.os.Parcelable

class MessageUploadModel() : Parcelable {
	var text: String? = null
	var advertId: Int = 0
	var type: String = ""
	var receiver: String = ""
	var images: Array<String>? = null

	constructor(source: Parcel) : this() {
		// A null text written to the parcel is read back as an empty string.
		text = source.readString() ?: ""
		advertId = source.readInt()
		type = source.readString() ?: ""
		receiver = source.readString() ?: ""
		// A null images array comes back as null.
		images = source.createStringArray()
	}

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(text)
		writeInt(advertId)
		writeString(type)
		writeString(receiver)
		writeStringArray(images)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<MessageUploadModel> = object : Parcelable.Creator<MessageUploadModel> {
			override fun createFromParcel(source: Parcel): MessageUploadModel = MessageUploadModel(source)
			override fun newArray(size: Int): Array<MessageUploadModel?> = arrayOfNulls(size)
		}
	}
}
