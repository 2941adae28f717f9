/*
 * Abstract source of the current user's token, name and number as strings.
 */
package com.zalvania.mymarket.authdata

abstract class ProfileProxy {
    abstract fun getToken(): String
    abstract fun getName() : String
    abstract fun getNumber(): String
}
