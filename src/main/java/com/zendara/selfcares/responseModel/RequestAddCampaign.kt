/*
 * Builds the request body for adding a campaign, which Gson serializes as three objects under the
 * keys Campaign, CampaignScheduling and CampaignSnoozing. Callers must give the campaign's caller
 * id, group id and name; every other field has a default. Defaults that hold times call
 * getCurrentDate when the object is constructed, not when it is serialized.
 */
package com.zendara.selfcares.responseModel

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class RequestAddCampaign(
    @SerializedName("Campaign")
    val campaign: Campaign,
    @SerializedName("CampaignScheduling")
    val campaignScheduling: CampaignScheduling = CampaignScheduling(),
    @SerializedName("CampaignSnoozing")
    val campaignSnoozing: CampaignSnoozing = CampaignSnoozing()
) {

    data class Campaign(
        @SerializedName("caller_id")
        val callerId: String,
        @SerializedName("group_id")
        val groupId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("payment_mode")
        val paymentMode: String = "MAIN",
        @SerializedName("schedule_flag")
        val scheduleFlag: String = "now",
        @SerializedName("snooze_flag")
        val snoozeFlag: String = "0",
        @SerializedName("welcome_prompt")
        val welcomePrompt: String = ""
    )

    /**
     * Each default makes its own getCurrentDate call, so recurringTime and scheduleDatetime can
     * differ by a second if construction crosses a second boundary.
     */
    data class CampaignScheduling(
        @SerializedName("recurring_day")
        val recurringDay: List<String> = listOf("all"),
        @SerializedName("recurring_time")
        val recurringTime: List<String> = listOf(getCurrentDate()),
        @SerializedName("schedule_datetime")
        val scheduleDatetime: String =  getCurrentDate()
    )

    data class CampaignSnoozing(
        @SerializedName("snooze_day")
        val snoozeDay: List<String> = listOf("Sunday"),
        @SerializedName("snooze_from")
        val snoozeFrom: List<String> = listOf(getCurrentDate()),
        @SerializedName("snooze_to")
        val snoozeTo: List<String> = listOf(getCurrentDate())
    )
}
/**
 * Formats the current local time as year-month-day hours:minutes:seconds on a 24-hour clock, in
 * ASCII digits whatever the default locale.
 */
fun getCurrentDate(): String {
    // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    // Calendar.getInstance uses the default time zone, and the zero-padded pattern always gives 19
    // characters.
    return dateFormat.format(Calendar.getInstance().time)
}
