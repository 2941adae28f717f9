package com.zendara.selfcares.sendBird.sendbirdUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * The time of day for a moment of today ("02:05 PM"), the day for one earlier this year
     * ("Mar 07"), else the full date ("2020/03/07").
     */
    fun formatDateTime(timeInMillis: Long): String {
        val then = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }
        val now = Calendar.getInstance()
        val pattern = when {
            then.get(Calendar.YEAR) != now.get(Calendar.YEAR) -> "yyyy/MM/dd"
            then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) -> "MMM dd"
            else -> "hh:mm a"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeInMillis))
    }
}
