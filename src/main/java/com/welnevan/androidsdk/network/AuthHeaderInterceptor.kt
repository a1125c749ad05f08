/*
 * Adds fixed headers to every request that passes through this OkHttp interceptor. It sets the
 * user agent, accept, content type and bearer authorization, reading the values from the session
 * on each call.
 */
package com.welnevan.androidsdk.network

import com.welnevan.androidsdk.session.SdkSession
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * addHeader appends, so a header the caller already set stays next to this one rather than being
 * replaced.
 */
internal class AuthHeaderInterceptor(private val session: SdkSession) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .addHeader("User-Agent", session.environment)
            .addHeader("Accept", "application/json; charset=utf-8")
            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            .addHeader("Authorization", "Bearer ${session.accountId}")

        // Passes the rebuilt request down the chain and returns its response unchanged.
        return chain.proceed(requestBuilder.build())
    }
}
