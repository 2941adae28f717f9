/*
 * Formats the current moment with fixed patterns in the default locale and time zone, and parses
 * the combined date-time pattern back into a Date.
 */
package com.zendara.selfcares.skillmatch.Utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object Utility {
      fun getCurrentDate():String{
        val df = SimpleDateFormat(AppConstant.DISPLAY_DATE_FORMAT)
        return df.format(Calendar.getInstance().getTime())
    }
    fun getCurrentTime():String{
        val df = SimpleDateFormat(AppConstant.DISPLAY_TIME_FORMAT)
        return df.format(Calendar.getInstance().getTime())
    }

    /**
     * Uses the same pattern that convertStringToDate parses, so its result parses back to the
     * minute.
     */
    fun getCurrentTimeForValidate():String{
        val df = SimpleDateFormat("dd/MM/yyyy hh:mm a")
        return df.format(Calendar.getInstance().getTime())
    }


    /**
     * A fresh parser is built on each call, and text must match the combined 12-hour date, time
     * and AM/PM pattern.
     */
    fun convertStringToDate(date:String): Date? {
        var sdf: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a");
        try {
            val mDate:Date  = sdf.parse(date);

            println(mDate);
            return mDate;
        } catch (e:ParseException) {
            e.printStackTrace();
        }



        // Reached only after a ParseException, which is logged; callers must handle the null.
        return null;
    }
}
