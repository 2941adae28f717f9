/*
 * A mutable holder for a new advert's fields. image starts null and main starts true; the rest
 * start at zero, empty, or false.
 */
package com.zalvania.mymarket.ui.create.model

class AdvertUploadModel {

    var image: String? = null
    var negotiablePrice: Boolean = false
    var price: Double = 0.0
    var subcategoryId: Int = 0
    var text: String = ""
    var contactMsisdn: String = ""
    var contactName: String = ""
    var title: String = ""
    var main: Boolean = true
}
