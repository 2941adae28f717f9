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
     * Runs the request on IO and hands the result to callBack on the main thread; each call starts
     * its own scope that nothing here cancels.
     */
    fun <T : Any> makeRequest(service: Deferred<Response<T>>, callBack: (T?, ResponseResult.HttpResponse?, ResponseResult.Error?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = CallRepo.makeRequest(service)
            val body = result.response
            val httpResponse = result.httpResponse
            val error = result.error
            withContext(Dispatchers.Main) {
                var response=httpResponse

                response?.let {
                    // An unauthorized response ends the session instead of reaching the caller
                    if (it.code=="401"){
                        App.doForceLogout()
                        // Returning here skips callBack, so a caller gets no callback at all for a
                        // 401.
                        return@withContext
                    }
                    else if (it.code=="406"){
                        response= ResponseResult.HttpResponse(it.code,it.message)
                    }
                }
                callBack(body, response, error)
            }
        }
    }



    /**
     * Unlike makeRequest, no status code is intercepted here; every result reaches callBack, again on
     * the main thread.
     */
    fun <T : Any> makeRequest2(api: Deferred<Response<T>>, callBack: (T?, ErrorClass?, ResponseResult2.Error?) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val result = CallRepo2.makeRequest(api)
            val body = result.response
            val errorClass = result.errorClass
            val error = result.error
            withContext(Dispatchers.Main) {
                callBack(body, errorClass, error)
            }
        }

    }
}
