/*
 * Builds and caches the single Retrofit service the app calls. All calls share one OkHttp client,
 * whose interceptor adds the current session token to each request.
 */
package com.business.goter.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the server's address and the session token. The address is the goter.api system
 * property, else the server stand-in on this machine; [service] follows a change of [baseUrl].
 */
object ApiClient {
    var baseUrl: String = System.getProperty("goter.api") ?: "http://localhost:8080/"
    var token: String? = null

    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        // The token is read on every request, so setting it takes effect on the next call without
        // a rebuild. With a null token, no Authorization header is sent.
        token?.let { request.header("Authorization", "Bearer $it") }
        chain.proceed(request.build())
    }.build()

    /**
     * The address the cached service was built for, paired with that service.
     */
    private var built: Pair<String, Api>? = null

    /**
     * A new service is built only when baseUrl differs from the cached one. Retrofit rejects a
     * base URL that does not end in a slash.
     */
    val service: Api
        get() = built?.takeIf { it.first == baseUrl }?.second
            ?: Retrofit.Builder().baseUrl(baseUrl).client(http)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(Api::class.java).also { built = baseUrl to it }
}
