/*
 * Maps one occupation JSON object's "id" and "name" keys through Gson.
 */
package com.zendara.selfcares.skillmatch.model

import com.google.gson.annotations.SerializedName

data class Occupation(
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("name")
        var name: String? = ""
)
