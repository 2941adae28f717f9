package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * "data" part of group/addgroup and group/updategroup for a group whose members are picked from
 * the contacts. id is set only when updating; Gson leaves a null id out.
 */
data class AddGroupManual(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("member_list")
    val memberList: List<Member>,
    @SerializedName("contact_flag")
    val contactFlag: String = "manual"
) {
    data class Member(
        @SerializedName("name")
        val name: String,
        @SerializedName("number")
        val number: String
    )
}
