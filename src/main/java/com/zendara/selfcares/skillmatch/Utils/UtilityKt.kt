/*
 * String extensions convert between display and API formats: each parses the receiver with one
 * pattern, reformats it with another, and returns an empty string if parsing fails.
 */
package com.zendara.selfcares.skillmatch.Utils

import java.text.SimpleDateFormat
import java.util.Date

fun String.convertDisplayDateToApi():String{
    try {
        val sdf =  SimpleDateFormat(AppConstant.DISPLAY_DATE_FORMAT)
        val date = sdf.parse(this)

        val sdf1 =  SimpleDateFormat("yyyy-MM-dd")
        val date1 = sdf1.format(date!!)

        println(date1)
        return date1;
    } catch (e: Exception) {
        e.printStackTrace();
    }
    // An empty string, not null, marks failure, so callers must check for it.
    return ""
}
/**
 * Turns 12-hour display time into 24-hour API time, e.g. "02:30 PM" becomes "14:30:00".
 */
fun String.convertDisplayTimeToApi():String{
    try {
        val sdf =  SimpleDateFormat(AppConstant.DISPLAY_TIME_FORMAT)
        val date = sdf.parse(this)

        val sdf1 =  SimpleDateFormat("HH:mm:ss")
        val date1 = sdf1.format(date!!)

        println(date1)
        return date1;
    } catch (e: Exception) {
        e.printStackTrace();
    }
    return ""
}

/**
 * Turns a 24-hour API timestamp into the same pattern that Utility.convertStringToDate parses.
 */
fun String.convertApiToBookingDisplay():String{
    try {
        val sdf =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(this)

        val sdf1 =  SimpleDateFormat("dd/MM/yyyy hh:mm a")
        val date1 = sdf1.format(date!!)

        println(date1)
        return date1;
    } catch (e: Exception) {
        e.printStackTrace();
    }
    return ""
}
