package com.zalvania.mymarket.ui.create.model

/**
 * Body naming one advert or buy request, for the details and republish calls.
 */
class RepublishModel {
    var id: Int = 0
}
