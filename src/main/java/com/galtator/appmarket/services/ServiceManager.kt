/*
 * Builds one Retrofit-backed ApiService lazily on first access. The default lazy is synchronized,
 * so concurrent first callers share that instance. It runs over an OkHttp client with 15-second
 * timeouts and a 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes) disk cache in the app's internal
 * cache directory.
 */
package com.galtator.appmarket.services

import com.blankj.utilcode.util.PathUtils

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceManager {

    /** api */
    val retrofit by lazy { initService().create(ApiService::class.java) }

    /** 初始化service */
    private fun initService(): Retrofit {
        val builder = OkHttpClient.Builder()
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .cache(Cache(File(PathUtils.getInternalAppCachePath()), 10 * 1024 * 1024))
            .connectTimeout(15, TimeUnit.SECONDS)

        // BODY level logs headers and full request and response bodies of every call.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.addInterceptor(loggingInterceptor)

        // The base URL comes from the market.server.url system property when set, otherwise the
        // default; Retrofit requires it to end with a slash.
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(System.getProperty("market.server.url", "https://api.appmarket.example/"))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
        return retrofitBuilder.build()
    }

}
