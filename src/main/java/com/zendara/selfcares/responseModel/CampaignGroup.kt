/*
 * Gson model of a campaign group response: a status, a message and the data list of groups, each
 * carrying its member list. GroupList and Member implement Serializable so a group and its members
 * can go through Java serialization, but CampaignGroup does not.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CampaignGroup(
    @SerializedName("data")
    val groupList: List<GroupList>,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
) {
    data class GroupList(
        @SerializedName("contact_flag")
        val contactFlag: String,
        @SerializedName("created_by")
        val createdBy: String,
        @SerializedName("created_date")
        val createdDate: String,
        @SerializedName("csv_file")
        val csvFile: String,
        @SerializedName("group_order")
        val groupOrder: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("member_list")
        val memberList: List<Member>,
        @SerializedName("name")
        val name: String,
        @SerializedName("status")
        val status: String
    ):Serializable{
        data class Member(
            @SerializedName("group_id")
            val groupId: String,
            @SerializedName("id")
            val id: String,
            @SerializedName("name")
            val name: Any,
            @SerializedName("number")
            val number: String
        ):Serializable
    }
}
