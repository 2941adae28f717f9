package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * "data" part of group/addgroup and group/updategroup when the members come from the csv_file
 * part (one "name,number" per line). id is set only when updating; Gson leaves a null id out.
 */
data class AddGroupCSV(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("contact_flag")
    val contactFlag: String = "csv"
)
