/*
 * Awaits a deferred Retrofit call and folds the outcome into a ResponseResult that fills at most
 * one of its three slots: the decoded body on a 2xx status, the HTTP status code and reason phrase
 * on any other status, or an Error whose message comes from the thrown exception. makeRequest
 * drives the flow and passes every exception, whether from await or from reading the response, to
 * toError, which maps common network failures to fixed messages.
 */
package com.jalritec.retrocalls

import android.util.Log
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

object CallRepo {

    suspend fun <DATA:Any> makeRequest(
        deferred: Deferred<Response<DATA>>,
    ): ResponseResult<DATA> {
        Log.d("Address",this.hashCode().toString())
        var response: Response<DATA>

        return try {
            response = deferred.await()
            try {

                val rawResponse = response.raw()

                // isSuccessful covers codes 200 through 299; body() can still be null here, e.g.
                // for a 204 reply, and then all three fields come back null.
                if (response.isSuccessful) {
                    return ResponseResult(response.body(), null, null)
                }
                else {
                    // A non-2xx status such as 404 is returned as the string "404" plus the raw
                    // reason phrase, not as an Error.
                    val code = rawResponse.code.toString()
                    val message = rawResponse.message

                    return ResponseResult(
                        response = null,
                        httpResponse = ResponseResult.HttpResponse(code, message),
                        error = null
                    )
                }
            } catch (ex: Throwable) {
                return ResponseResult(null, null, error = toError(ex))
            }
        } catch (ex: Throwable) {

            return ResponseResult(null, null, error = toError(ex))

        }
    }

    private fun toError(ex: Throwable): ResponseResult.Error {
        return when (ex) {
            is UnknownHostException -> {
                ResponseResult.Error(message = "No Internet Connection!")
            }

            is ConnectException -> {
                ResponseResult.Error(message = "No Internet Connection!")

            }

            is SocketTimeoutException -> {
                ResponseResult.Error(message = "Server is Unreachable!")

            }

            is HttpException -> {
                try {

                    // A missing error body or a JSON body without a string under message throws
                    // here and falls to the catch, which reports that exception's own message
                    // text.
                    val json = ex.response()!!
                        .errorBody()!!.string()
                    val errorJson: JSONObject = JSONObject(json)
                    val message: String = errorJson.getString("message")

                    ResponseResult.Error(message = message)
                } catch (e: Throwable) {
                    ResponseResult.Error(message = e.message.toString())
                }
            }


            else -> {
                if (ex.localizedMessage != null) ResponseResult.Error(
                    message = ex.localizedMessage
                ) else {
                    ResponseResult.Error(
                        message = "Something Went Wrong!"
                    )
                }
            }
        }
    }
}
