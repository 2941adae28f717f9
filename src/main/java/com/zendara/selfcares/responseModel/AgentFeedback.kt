/*
 * Gson model of the agent list with each agent's feedback state. agentList may be null when the
 * reply lacks it, and Agent is Serializable so it can travel in a Bundle.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isFeedback is 1 once the user has rated that agent; rating and comment then hold that feedback.
 */
data class AgentFeedback(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) {
    /**
     * A missing agentList must be treated as no agents.
     */
    data class Data(
        @SerializedName("agentList")
        val agentList: ArrayList<Agent>?
    ) {
        data class Agent(
            @SerializedName("agentId")
            val agentId: Int,
            @SerializedName("name")
            val name: String?,
            @SerializedName("mobile")
            val mobile: String?,
            @SerializedName("isFeedback")
            val isFeedback: Int,
            @SerializedName("rating")
            val rating: Float?,
            @SerializedName("comment")
            val comment: String?
        ) : Serializable
    }
}
