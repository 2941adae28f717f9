package com.zalvania.mymarket.ui.notifications.model

/**
 * Body of the notification delete call.
 */
class NotificationId(var id: Int = 0)
