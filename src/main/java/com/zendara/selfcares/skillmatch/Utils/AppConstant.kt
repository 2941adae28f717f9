/*
 * Holds shared constants: API login strings, response status keys, page size, booking status
 * values, and the date and time display patterns.
 */
package com.zendara.selfcares.skillmatch.Utils

object AppConstant {
    const val USERNAME="mobile_api"
    const val PASSWORD="YOUR_API_PASSWORD"
    const val KEY_SUCCESS="ok"
    const val KEY_FAIL="error"
    const val PAGINATION_LENGTH=10

    const val STATUS_PENDING="PENDING"
    const val STATUS_COMPLETED="COMPLETED"
    const val STATUS_CANCEL="CANCELED"


    const val DISPLAY_DATE_FORMAT="dd/MM/yyyy"
    const val DISPLAY_TIME_FORMAT="hh:mm a"

    const val DISPLAY_DATE_FORMAT_MY_BOOKING="dd/MM/yyyy"
}
