/*
 * Gson-mapped model of a campaign update response, split into three nested sections for settings,
 * scheduling and snoozing. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor; Gson can use it, and keys absent from the JSON keep their defaults
 * instead of becoming null.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName

/**
 * Each section defaults to a fresh instance of its nested class, so a response lacking a section
 * still yields one.
 */
data class ResponseUpdateCampaign(
    @SerializedName("Campaign")
    val campaign: ResponseUpdateCampaign.Campaign = ResponseUpdateCampaign.Campaign(),
    @SerializedName("CampaignScheduling")
    val campaignScheduling: ResponseUpdateCampaign.CampaignScheduling = ResponseUpdateCampaign.CampaignScheduling(),
    @SerializedName("CampaignSnoozing")
    val campaignSnoozing: ResponseUpdateCampaign.CampaignSnoozing = ResponseUpdateCampaign.CampaignSnoozing()
) {
    /**
     * Counts and flags stay strings as the JSON carries them, defaulting to retries "1",
     * retryDelay "30" and scheduleFlag "now".
     */
    data class Campaign(
        @SerializedName("caller_id")
        val callerId: String = "",
        @SerializedName("campaign_id")
        val campaignId: String = "",
        @SerializedName("concurrent_call")
        val concurrentCall: String = "",
        @SerializedName("group_id")
        val groupId: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("payment_mode")
        val paymentMode: String = "MAIN",
        @SerializedName("retries")
        val retries: String = "1",
        @SerializedName("retry_delay")
        val retryDelay: String = "30",
        @SerializedName("schedule_flag")
        val scheduleFlag: String = "now",
        @SerializedName("snooze_flag")
        val snoozeFlag: String = "0",
        @SerializedName("welcome_prompt")
        val welcomePrompt: String = ""
    )

    /**
     * Default arguments run on each construction, so the time-based defaults come from
     * getCurrentDate when the instance is built.
     */
    data class CampaignScheduling(
        @SerializedName("recurring_day")
        val recurringDay: List<String> = listOf("all"),
        @SerializedName("recurring_time")
        val recurringTime: List<String> = listOf(getCurrentDate()),
        @SerializedName("schedule_datetime")
        val scheduleDatetime: String = getCurrentDate()
    )

    /**
     * Each list defaults to a single element, such as "Sunday" for snoozeDay.
     */
    data class CampaignSnoozing(
        @SerializedName("snooze_day")
        val snoozeDay: List<String> = listOf("Sunday"),
        @SerializedName("snooze_from")
        val snoozeFrom: List<String> = listOf(getCurrentDate()),
        @SerializedName("snooze_to")
        val snoozeTo: List<String> = listOf(getCurrentDate())
    )

}
