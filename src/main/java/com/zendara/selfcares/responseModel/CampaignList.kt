/*
 * Gson model of one page of campaigns: totalPage and totalRecord give the paging bounds, while
 * list holds only the current page's entries.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of campaigns. campActionFlag is the approval state ("Approved", "Not Approved").
 */
data class CampaignList(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("totalPage")
        val totalPage: Int,
        @SerializedName("totalRecord")
        val totalRecord: Int,
        @SerializedName("list")
        val list: ArrayList<CampaignData>
    ) {
        /**
         * Only campActionFlag is nullable. The other fields are declared non-null, although Gson
         * fills them without checking nulls.
         */
        data class CampaignData(
            @SerializedName("campaignId")
            val campaignId: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("campActionFlag")
            val campActionFlag: String?,
            @SerializedName("welcomePrompt")
            val welcomePrompt: String,
            @SerializedName("groupId")
            val groupId: String
        ) : Serializable
    }
}
