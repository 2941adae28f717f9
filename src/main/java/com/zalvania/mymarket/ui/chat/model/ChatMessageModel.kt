/*
 * Holds one chat message, plus display fields that are set during loading.
 */
package com.zalvania.mymarket.ui.chat.model

class ChatMessageModel {
	var sender: String = ""
	var text: String = ""
	var imageIdList: String = ""
	var date: String = ""
	var hour: String = ""
	var headerTitle: String = ""
	var headerPosition: Int = 0

	/**
	 * Only sender, text, imageIdList and date count here, so messages that differ only in hour or
	 * header fields are equal. hashCode mixes the same four fields.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true

		if (other is ChatMessageModel) {
			return this.sender == other.sender
					&& this.text == other.text
					&& this.imageIdList == other.imageIdList
					&& this.date == other.date
		} else {
			return false
		}
	}

	override fun hashCode(): Int {
		var result = sender.hashCode()
		result = 31 * result + text.hashCode()
		result = 31 * result + imageIdList.hashCode()
		result = 31 * result + date.hashCode()
		return result
	}
}
