/*
 * Declares the single call that fetches all balances: a form-encoded POST of the access token to
 * sdf/check_all_balance, answered with a deferred Balance.
 */
package com.zendara.selfcares.networking

import com.zendara.selfcares.responseModel.Balance

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CheckBalance {
    @FormUrlEncoded
    @POST("sdf/check_all_balance")
    fun getBalanceAsync(@Field("access_token") authorization: String): Deferred<Response<Balance>>
}
