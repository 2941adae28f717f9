package com.zalvania.mymarket.ui.notifications.model

/**
 * One notification of the market; date is in the server's "dd-MM-yyyy HH:mm" form.
 */
data class NotificationModel(
    var id: Int = 0,
    var content: String? = null,
    var date: String? = null
)
