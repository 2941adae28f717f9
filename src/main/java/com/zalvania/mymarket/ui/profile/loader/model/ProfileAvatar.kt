/*
 * Upload body holding the avatar as a Base64-encoded PNG string.
 */
package com.zalvania.mymarket.ui.profile.loader.model

class ProfileAvatar {
    var picture:String = ""
}
