package com.zalvania.mymarket.filter.loader.model

/**
 * Body of the conversation delete call; type is ADVERTISEMENT or BUY_REQUEST.
 */
class DeleteConversationModel {
    var conversationId: Int = 0
    var type: String = ""
}
