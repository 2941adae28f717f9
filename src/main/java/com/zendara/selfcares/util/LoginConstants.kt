package com.zendara.selfcares.util

object LoginConstants {
    /** OAuth grant type of the OTP login: the OTP goes in the password field. */
    const val GRANT_TYPE_PASSWORD = "password"
}
