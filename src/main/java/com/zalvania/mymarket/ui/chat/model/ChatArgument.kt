/*
 * Searchable paging arguments, extended with a conversation id and a type.
 */
package com.zalvania.mymarket.ui.chat.model

import com.zalvania.mymarket.pagination.SearchablePageArgs

class ChatArgument : SearchablePageArgs {
	constructor()

	constructor(pageArgs: SearchablePageArgs) : super(pageArgs)

	var conversationId: Int = 0
	var type: String = ""
	/**
	 * Copies only pageSize; every other field stays as it was.
	 */
	fun copy(searchablePageArgs: SearchablePageArgs) {
		this.pageSize = searchablePageArgs.pageSize
	}
}
