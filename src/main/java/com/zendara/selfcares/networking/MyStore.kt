package com.zendara.selfcares.networking

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Stores within distance km of the given point. The return type is fully qualified because this
 * interface shares the name MyStore with the response model.
 */
interface MyStore {
    @GET("store-list")
    fun getMyStoreAsync(
        @Query("access_token") accessToken: String,
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String,
        @Query("distance") distance: String?
    ): Deferred<Response<com.zendara.selfcares.responseModel.MyStore>>
}
