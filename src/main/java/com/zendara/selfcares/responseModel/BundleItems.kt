package com.zendara.selfcares.responseModel

/**
 * Holds one bundle plan's fields as strings and, not being a data class, compares by identity.
 */
class BundleItems(
     val planCode:String,
     val planPrice:String,
     val planTotalData:String,
     val planCapData:String,
     val planDesc:String,
     val shortCode:String,
     val noOfPlan: String
) {
}
