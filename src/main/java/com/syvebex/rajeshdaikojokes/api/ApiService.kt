package com.syvebex.rajeshdaikojokes.api

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiService {
    /** The jokes API's address; the system property jokes.api points the app at another server. */
    private const val BASE_URL = "https://jokes-app.example/api/"

    fun create(): ApiEndPoint = Retrofit.Builder()
        .baseUrl(System.getProperty("jokes.api", BASE_URL))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiEndPoint::class.java)
}
