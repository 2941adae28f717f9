/*
 * A mutable holder for an edited advert's fields, each starting at zero, an empty string, or
 * false.
 */
package com.zalvania.mymarket.ui.create.model

class AdvertEditModel {
    var id : Int = 0
    var text : String  = ""
    var price : Double = 0.0
    var contactMsisdn : String = ""
    var contactName : String = ""
    var subcategoryId : Int = 0
    var negotiablePrice : Boolean = false
    var title : String = ""
}
