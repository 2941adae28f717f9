/*
 * Holds a nullable payload alongside a nullable ErrorClass and error message.
 */
package com.jalritec.retrocalls

data class ResponseResult2<T>(
    val response: T?,
    val errorClass: ErrorClass?,
    val error: Error?
) {
    data class Error(
        val message: String
    )
}
