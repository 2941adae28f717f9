package com.zalvania.mymarket.ui.home.model

/**
 * Body of the VAS unsubscribe call: the name of the offer to leave.
 */
class SubscriptionArg {
    var offer: String = ""
}
