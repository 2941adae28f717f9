/*
 * Exception for internal server errors, built only from a message string.
 */
package com.zalvania.mymarket.core

class InternalServerErrorException : Exception {
    constructor(message:String) : super(message)
}
