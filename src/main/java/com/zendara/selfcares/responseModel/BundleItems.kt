package com.zendara.selfcares.responseModel

/**
 * Not a data class, so equality is by reference; all values are Strings.
 */
class BundleItems(
     val bundleName:String,
     val bundlePrice:String,
     val dataVolume:String,
     val cap:String,
     val validity:String,
     val offerId:String,
     val duration: String
) {
}
