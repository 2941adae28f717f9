package com.zalvania.mymarket.di

import com.zalvania.mymarket.api.MyMarketRepository

import dagger.Module
import dagger.Provides

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class MyMarketModule {

    /**
     * One MyMarketRepository per scoped component, built on the shared OkHttpClient.
     */
    @MyMarketScope
    @Provides
    fun provideApi(httpClient: OkHttpClient): MyMarketRepository {
        // The base URL ends with "/" as Retrofit requires; relative endpoint paths resolve against
        // it.
        return Retrofit.Builder()
                .baseUrl("https://market-api.example/api/v1/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyMarketRepository::class.java)
    }

}
