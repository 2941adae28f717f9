/*
 * Like CallRepo, awaits a deferred Retrofit call and wraps the outcome, but on a non-2xx reply it
 * decodes the error body into an ErrorClass through a converter obtained from retrofit() instead
 * of returning the status code. makeRequest yields a ResponseResult2 holding the body on success,
 * the decoded ErrorClass on failure, or an Error built by toError when await or response handling
 * throws. toError maps connection and timeout exceptions to fixed messages and reads a message
 * field from an HttpException's JSON error body.
 */
package com.jalritec.retrocalls

import android.util.Log
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response

object CallRepo2 {

    suspend fun <DATA:Any> makeRequest(
        deferred: Deferred<Response<DATA>>,
    ): ResponseResult2<DATA> {
        Log.d("Address",this.hashCode().toString())

        var response: Response<DATA>



            return try {
                response = deferred.await()

                try {

                    if (response.isSuccessful) {

                        return ResponseResult2(response.body(), null, null)
                    } else {

                        // The converter is looked up on each failed call; arrayOfNulls(0) passes
                        // an empty annotation array, so the lookup depends only on the ErrorClass
                        // type.
                        val converter: Converter<ResponseBody, ErrorClass> =
                            retrofit().responseBodyConverter(
                                ErrorClass::class.java, arrayOfNulls(0))

                        var error: ErrorClass? = null

                        try {
                            // errorBody() is checked for null first because a body-less failure
                            // leaves nothing to convert; an IOException while decoding is only
                            // printed, leaving error null.
                            error = if (response.errorBody() != null) converter.convert(response.errorBody()) else null
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // When no ErrorClass could be decoded, all three fields are null, which
                        // looks the same as a 2xx reply with no body.
                        return if (error != null) {
                            ResponseResult2(
                                response = null,
                                errorClass = error,
                                error = null
                            )
                        } else {
                            ResponseResult2(
                                response = null,
                                errorClass = null,
                                error = null
                            )
                        }
                    }


                } catch (ex: Throwable) {
                    return ResponseResult2(null, null, error = toError(ex))
                }
            } catch (ex: Throwable) {

                // Reached when await itself throws; any Throwable, cancellation included, is
                // turned into an Error here.
                return ResponseResult2(null, null, error = toError(ex))

            }



    }

    /**
     * For an HttpException the error body is read as text, parsed with org.json and must hold a
     * string under message; otherwise the caught exception's message is used, and a null message
     * becomes the text "null".
     */
    private fun toError(ex: Throwable): ResponseResult2.Error {


        return when (ex) {
            is UnknownHostException -> {
                ResponseResult2.Error(message = "No Internet Connection!")
            }

            is ConnectException -> {
                ResponseResult2.Error(message = "No Internet Connection!")

            }

            is SocketTimeoutException -> {
                ResponseResult2.Error(message = "Server is Unreachable!")

            }

            is HttpException -> {
                try {


                    val json = ex.response()!!
                        .errorBody()!!.string()
                    val errorJson: JSONObject = JSONObject(json)
                    val message: String = errorJson.getString("message")

                    ResponseResult2.Error(message = message)
                } catch (e: Throwable) {
                    ResponseResult2.Error(message = e.message.toString())
                }
            }


            else -> {

                // Uses the exception's localized text when present, otherwise a fixed generic
                // message.
                if (ex.localizedMessage != null) ResponseResult2.Error(
                    message = ex.localizedMessage
                ) else {
                    ResponseResult2.Error(
                        message = "Something Went Wrong!"
                    )
                }

            }
        }
    }
}
