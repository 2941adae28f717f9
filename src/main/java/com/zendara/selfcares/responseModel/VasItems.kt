package com.zendara.selfcares.responseModel

/**
 * One entry of the local VAS catalogue: the offer id sent to the server, its label, and the
 * drawable and string resources that describe it.
 */
data class VasItems(
    val vasId: String,
    val vasName: String,
    val vasIcon: Int,
    val offerDetail: Int,
    val offerPrice: Int
)
