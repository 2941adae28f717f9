package com.zalvania.mymarket.ui.profile.loader.model

/**
 * The user's market profile. locationId 0 means no location is set yet; phoneNumber is filled
 * from the local profile, not from the server.
 */
class Profile {
    var name: String? = null
    var location: String? = null
    var locationId: Int = 0
    var phoneNumber: String = ""
}
