package com.zendara.selfcares.util

import com.jalritec.retrocalls.CallRepo
import com.jalritec.retrocalls.CallRepo2
import com.jalritec.retrocalls.ErrorClass
import com.jalritec.retrocalls.ResponseResult
import com.jalritec.retrocalls.ResponseResult2
import com.zendara.selfcares.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

object ApiHelper {

    /**
     * Runs the request on IO and hands the result to block on the main thread; each call starts
     * its own scope that nothing here cancels.
     */
    fun <T> Deferred<Response<T?>>.makeRequest(block: (T?, ResponseResult.HttpResponse?, ResponseResult.Error?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = CallRepo.makeRequest(this@makeRequest)
            val body = result.response
            val httpResponse = result.httpResponse
            val error = result.error
            withContext(Dispatchers.Main) {
                var response=httpResponse

                response?.let {
                    // An unauthorized response ends the session instead of reaching the caller
                    if (it.code=="401"){
                        App.doForceLogout()
                        // Returning here skips block, so a caller gets no callback at all for a
                        // 401.
                        return@withContext
                    }
                    else if (it.code=="406"){
                        response= ResponseResult.HttpResponse(it.code,it.message)
                    }
                }
                block(body, response, error)
            }
        }
    }



    /**
     * Unlike makeRequest, no status code is intercepted here; every result reaches block, again on
     * the main thread.
     */
    fun <T> Deferred<Response<T?>>.makeRequest2(block: (T?, ErrorClass?, ResponseResult2.Error?) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val result = CallRepo2.makeRequest(this@makeRequest2)
            val body = result.response
            val e = result.errorClass
            val error = result.error
            withContext(Dispatchers.Main) {
                block(body, e, error)
            }
        }

    }
}
