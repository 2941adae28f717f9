/*
 * Save request body: location id and display name, defaulting to 0 and empty.
 */
package com.zalvania.mymarket.ui.profile.loader.model

class ProfileSaveArg {
    var locationId: Int = 0
    var name:String = ""

}
