/*
 * Groups shared helpers: parsing date strings and turning them into relative labels for adverts
 * and chat, hiding the soft keyboard, looking up the locale and checking URIs. sortMessagesHeaders
 * and getHeaderTitle both parse "dd-MM-yyyy HH:mm" strings through convertStringToDate, and
 * getHeaderTitle then passes the parsed date to formatMessageDate for its label. The formatters
 * are shared SimpleDateFormat instances, which are not synchronized, so each should be used from
 * one thread at a time.
 */
package com.zalvania.mymarket.utils

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

object Utils {
    /**
     * Public so callers can format just the hour; it also supplies the time after the today and
     * yesterday labels.
     */
    val hourFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    private val timeFormat = SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH)
    private val timeMonthFormat = SimpleDateFormat("MMM d, HH:mm", Locale.ENGLISH)
    private val timeFormatTwoLines = SimpleDateFormat("MMM d, yyyy\nHH:mm", Locale.ENGLISH)
    private val timeMonthFormatTwoLines = SimpleDateFormat("MMM d\nHH:mm", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
    private val dateMonthFormat = SimpleDateFormat("MMM d", Locale.ENGLISH)

    @Suppress("SimpleDateFormat")
    fun convertStringToDate(date: String): Date {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
        return try {
            dateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    @Suppress("SimpleDateFormat")
    fun convertStringToDateWithSec(date: String): Date {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        return try {
            dateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * Picks a label by comparing the calendar year and the day of year with today. Example, with
     * today on day 100: a timestamp on day 99 gives the yesterday string plus "HH:mm", day 40
     * gives "MMM d, HH:mm", and any earlier year gives the full date. On the first of January, the
     * last day of the previous year takes the year branch and gets the full date.
     */
    fun formatTime(context: Context, timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val today = Calendar.getInstance()
        val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)
        val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)
        val todayYear = today.get(Calendar.YEAR)
        return if (year < todayYear) {
            timeFormat.format(Date(timestamp))
        } else if (dayOfYear < todayDayOfYear) {
            if (dayOfYear == todayDayOfYear - 1) {
                context.getString(R.string.yesterday_at) + " " + hourFormat.format(Date(timestamp))
            } else {
                timeMonthFormat.format(Date(timestamp))
            }
        } else {
            // Reached for the same day and for any later day or year, all of which are labelled as
            // today.
            context.getString(R.string.today) + " " + hourFormat.format(Date(timestamp))
        }
    }

    /**
     * Same tiers and edge cases as formatTime, with the date and the time on separate lines.
     */
    fun formatTimeTwoLines(context: Context, timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val today = Calendar.getInstance()
        val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)
        val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)
        val todayYear = today.get(Calendar.YEAR)
        return if (year < todayYear) {
            timeFormatTwoLines.format(Date(timestamp))
        } else if (dayOfYear < todayDayOfYear) {
            if (dayOfYear == todayDayOfYear - 1) {
                context.getString(R.string.yesterday_at) + "\n" + hourFormat.format(Date(timestamp))
            } else {
                timeMonthFormatTwoLines.format(Date(timestamp))
            }
        } else {
            context.getString(R.string.today) + "\n" + hourFormat.format(Date(timestamp))
        }
    }

    // Days left until advertisedTo; -1 when it is not set, negative days once it has passed.
    fun getDifference(advert: AdvertModel): Long {
        return if (TextUtils.isEmpty(advert.advertisedTo)) {
            -1
        } else {
            val toDate = convertStringToDateWithSec(advert.advertisedTo)
            val now = Calendar.getInstance()
            // Positive while advertisedTo is still ahead of the current moment.
            var diff = toDate.time - now.timeInMillis
            if (diff > 0) {
                // toDays truncates, so 36 hours left gives 1 and anything under 24 hours gives 0.
                TimeUnit.MILLISECONDS.toDays(diff)
            } else {
                // Past dates round up to whole days: 30 hours ago is 30 / 24 = 1.25, ceil gives 2
                // and the result is -2; a diff of exactly 0 gives 0.
                val days = (Math.ceil(TimeUnit.MILLISECONDS.toHours(Math.abs(diff)) / 24.0))
                -(Math.ceil(days)).toLong()
            }
        }
    }

    // Gives each message the position of the first message of its day (by day of month).
    fun sortMessagesHeaders(context: Context?, list: Array<ChatMessageModel>, startPosition: Int = 0) {
        if (list.isEmpty()) return
        val today = Calendar.getInstance()
        val diffDays = Calendar.getInstance()
        // The first message's date sets the day the following messages are compared with.
        today.timeInMillis = convertStringToDate(list[0].date).time
        diffDays.timeInMillis = today.timeInMillis
        var position = startPosition
        var headerPosition = 0
        for (message in list) {
            val diffTime = convertStringToDate(message.date).time
            diffDays.timeInMillis = diffTime
            // Only the day of month is compared, so neighbouring messages on the 5th of two
            // different months stay in one group. Example with startPosition 0 and days 5, 5, 6:
            // the header positions become 0, 0, 2.
            if (today[Calendar.DAY_OF_MONTH] != diffDays[Calendar.DAY_OF_MONTH]) {
                headerPosition = position
                today.timeInMillis = diffTime
            }
            message.headerPosition = headerPosition
            position++
        }
    }

    /**
     * Date-only version of the same tiers. An earlier year gives "MMM d, yyyy", yesterday gives
     * the yesterday string, and an earlier day this year gives "MMM d". Anything else gives the
     * today string, and a null context turns both label strings into an empty string.
     */
    fun formatMessageDate(context: Context?, timestamp: Date): String? {
        var result = ""
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp.time
        val today = Calendar.getInstance()
        val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)
        Log.d(
            "DEBUG_MSG_TIME",
            "today: $today dayOfYear: $dayOfYear currentDayOfYear: $todayDayOfYear year: ${
                calendar.get(
                    Calendar.YEAR
                )
            }"
        )
        val year = calendar.get(Calendar.YEAR)
        val currYear = today.get(Calendar.YEAR)
        if (year < currYear) {
            result = dateFormat.format(timestamp)
        } else if (dayOfYear < todayDayOfYear) {
            if (dayOfYear == todayDayOfYear - 1) {
                result = context?.getString(R.string.yesterday) ?: ""
            } else {
                result = dateMonthFormat.format(timestamp)
            }
        } else {
            result = context?.getString(R.string.today) ?: ""
        }

        return result
    }

    // Returns null when both dates fall on the same day, so no new header is needed.
    fun getHeaderTitle(context: Context, date1: String, date2: String? = null): String? {
        var startDate = convertStringToDate(date1)
        // Without a second date a title is always returned.
        if(date2 == null) return formatMessageDate(context,startDate)
        var endDate = convertStringToDate(date2)
        val diffDays = Calendar.getInstance()

        diffDays.time = startDate
        val diffDay = diffDays.get(Calendar.DAY_OF_YEAR)
        val diffYear = diffDays.get(Calendar.YEAR)

        diffDays.time = endDate
        val previousDay = diffDays.get(Calendar.DAY_OF_YEAR)
        val previousYear = diffDays.get(Calendar.YEAR)

        // Day of year and year must both match, so the same date in different years still gets a
        // header.
        return if (diffDay == previousDay && diffYear == previousYear) {
            null
        } else {
            formatMessageDate(context, startDate)
        }
    }



    /**
     * Random version 4 UUID in its standard string form.
     */
    fun uuid(): String {
        return UUID.randomUUID().toString()
    }

    fun hideKeyboard(control: EditText) {
        val ims = control.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ims.hideSoftInputFromWindow(control.windowToken, 0)
    }

    fun hideKeyboard(control: View) {
        val ims = control.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ims.hideSoftInputFromWindow(control.windowToken, 0)
    }

    /**
     * Works on a copy of the configuration, so the passed context keeps its own locale; only the
     * returned Resources resolve for desiredLocale.
     */
    fun getLocalizedResources(context: Context, desiredLocale: Locale): Resources {
        var conf = context.resources.configuration
        conf = Configuration(conf)
        conf.setLocale(desiredLocale)
        val localizedContext = context.createConfigurationContext(conf)
        return localizedContext.resources
    }

    /**
     * For file URIs the file must exist on disk; for other schemes a non-null query cursor counts
     * as present. Any exception, such as a refused permission or a null path, returns false.
     */
    fun hasFile(context: Context, uri: Uri): Boolean {
        return try {
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                File(uri.path).exists()
            } else {
                val cr: ContentResolver = context.contentResolver
                val cursor =
                    cr.query(uri, null, null, null, null) ?: return false
                try {
                    cursor.close()
                } catch (ignored: Exception) {
                }
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns 0 for a missing file, a null or empty cursor, or any exception, so 0 does not tell
     * an empty file apart from an unreadable one.
     */
    fun getFileSize(context: Context, uri: Uri): Long {
        try {
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                val file = File(uri.path)
                if (file.exists()) return file.length()
            } else {
                val cursor: Cursor? = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.SIZE), null, null, null)
                if (cursor != null) {
                    var size = 0L
                    if (cursor.moveToFirst()) {
                        size = cursor.getLong(0)
                    }
                    cursor.close()
                    return size
                }
            }
        } catch (ignored: Exception) {
        }
        return 0
    }

    /**
     * Reads the stored language code from the "locale" preferences and falls back to "en" when
     * none is saved.
     */
    fun getCurrentLocale(context: Context): Locale {
        return Locale(context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("locale", "en"))
    }

    fun getCurrentLocaleString(context: Context): String? {
        return context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("locale", "en")
    }
}
