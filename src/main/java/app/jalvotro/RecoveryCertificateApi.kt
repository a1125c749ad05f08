/*
 * Declares Retrofit GET endpoints for two certificate and signature pairs, one at the base path
 * and one under hermes/. Each returns the raw response body, and @Streaming leaves that body
 * unbuffered, so the caller must read and close it.
 */
package app.jalvotro

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming

interface RecoveryCertificateApi {
    @Streaming
    @GET("mobile.der")
    suspend fun fetchMobileDer(): Response<ResponseBody>

    @Streaming
    @GET("mobile.signature")
    suspend fun fetchMobileSignature(): Response<ResponseBody>

    @Streaming
    @GET("hermes/mobile.der")
    suspend fun fetchHermesDer(): Response<ResponseBody>

    @Streaming
    @GET("hermes/mobile.signature")
    suspend fun fetchHermesSignature(): Response<ResponseBody>
}
