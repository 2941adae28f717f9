/*
 * Holds a call's outcome as a nullable payload, an HTTP code and message, and an error message.
 */
package com.jalritec.retrocalls

data class ResponseResult<T>(
    val response: T?,
    val httpResponse: HttpResponse?,
    val error: Error?
) {
    data class HttpResponse(
        val code: String,
        val message: String
    )

    data class Error(
        val message: String
    )
}
