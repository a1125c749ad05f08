/*
 * Builds the AuthApi2 implementation, and setBaseUrl must run before createApi. createApi joins
 * the stored base with "/sdk/v2/public/" and wires an OkHttp client with fixed timeouts,
 * restricted TLS, no redirects and certificate pinning. It adds a header interceptor and a Moshi
 * converter from createMoshi. Each call builds a fresh client and replaces the cached apiService.
 */
package app.network

import app.jalvotro.CertificateStore
import app.ext.buildCertificatePinner as buildCertificatePinnerWithDefaults
import com.welnevan.androidsdk.shared.model.JodaTypeAdapter
import com.welnevan.androidsdk.shared.model.NullToEmptyStringAdapter
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitClient {
    private var apiService: AuthApi2? = null
    private var baseUrl = ""

    fun createApi(
        certificatePinner: CertificatePinner? = null,
        interceptor: Interceptor? = null,
        certificateStore: CertificateStore? = null
    ): AuthApi2 {
        // Application interceptors run in the order they are added, so the builder's logging
        // interceptor runs before this header interceptor.
        val httpClient = createHttpClientBuilder(certificatePinner, certificateStore).addInterceptor(
            interceptor
                ?: AuthHeaderInterceptor()
        ).build()

        val retrofit = Retrofit.Builder().client(httpClient)
            .baseUrl(baseUrl + "/sdk/v2/public/")
            .validateEagerly(true)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(createMoshi())).build()
        apiService = retrofit.create(AuthApi2::class.java)
        return apiService!!
    }

    private fun createHttpClientBuilder(
        certificatePinner: CertificatePinner?,
        certificateStore: CertificateStore?
    ): OkHttpClient.Builder {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectionSpecs(listOf(ConnectionSpec.RESTRICTED_TLS))
            .followRedirects(false)
            .followSslRedirects(false)
            .certificatePinner(
                certificatePinner
                    ?: buildCertificatePinnerWithDefaults(certificateStore = certificateStore)
            )
            .addInterceptor(interceptor)
            .retryOnConnectionFailure(true)
    }

    fun createMoshi(): Moshi = Moshi.Builder().add(NullToEmptyStringAdapter).add(JodaTypeAdapter()).build()

    fun setBaseUrl(url: String) {
        baseUrl = url
    }
}
