/*
 * Builds the SDK's network clients. One is a Retrofit SdkApi running over a pinned, restricted-TLS
 * OkHttp client with auth and logging interceptors; the other is a separate OkHttp client for a
 * WebSocket. createApi reads apiRootUrl, combines the HTTP client with the Moshi from buildMoshi,
 * and caches the result in api. openWebSocket derives its URL from the session's appName and
 * stores the opened socket in socket. Both clients take an optional CertificatePinner and
 * otherwise build one from the shared session.
 */
package app.messaging

import app.jalvotro.CertificateStore
import app.ext.buildCertificatePinner
import app.ext.createLoggingInterceptor
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.ActionButton
import com.welnevan.androidsdk.data.AssessmentField
import com.welnevan.androidsdk.data.MessageMetaData
import com.welnevan.androidsdk.data.SurveyQuestion
import com.welnevan.androidsdk.network.AuthHeaderInterceptor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.model.JodaTypeAdapter
import com.welnevan.androidsdk.shared.model.NullToEmptyStringAdapter
import com.newrelic.agent.android.instrumentation.Instrumented
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import logging.Logger
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import session.Session2
import java.util.concurrent.TimeUnit

@Instrumented
object ApiClient {
    private val session: Session2 = SdkSession

    private var api: SdkApi? = null
    private var socket: WebSocket? = null

    /**
     * Sets 30-second connect, write and read timeouts, follows no redirects of either kind, and
     * allows only RESTRICTED_TLS connection specs. A supplied pinner takes precedence over one
     * built from the session and certificateStore.
     */
    private fun buildHttpClient(
        pinner: CertificatePinner?,
        certificateStore: CertificateStore?
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(false)
        .connectionSpecs(listOf(ConnectionSpec.RESTRICTED_TLS))
        .followSslRedirects(false)
        .certificatePinner(pinner ?: buildCertificatePinner(session = session, certificateStore = certificateStore))
        .addInterceptor(createAuthInterceptor())
        .addInterceptor(createLoggingInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    private fun createAuthInterceptor(): Interceptor = AuthHeaderInterceptor(SdkSession)

    /**
     * A readTimeout of 0 disables the read timeout so the socket may sit idle, while a ping every
     * 3000 ms keeps checking the connection. Unlike the HTTP client it has no auth interceptor,
     * and its fallback pinner is built without a certificate store.
     */
    private fun buildWebSocketClient(pinner: CertificatePinner?): OkHttpClient =
        OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.SECONDS)
            .certificatePinner(pinner ?: buildCertificatePinner(session = session))
            .addInterceptor(createLoggingInterceptor())
            .pingInterval(3000, TimeUnit.MILLISECONDS)
            .build()

    /**
     * Each read of a blank value posts INVALID_JWT but still returns the blank string, so callers
     * such as createApi carry on with it.
     */
    var apiRootUrl: String = ""
        get() {
            if (field.isBlank()) {
                SdkSession.postEvent(CirrusEvents.INVALID_JWT)
            }

            return field
        }

    /**
     * Unknown values of the four listed enums deserialize to null instead of failing the whole
     * response.
     */
    fun buildMoshi(): Moshi =
        Moshi.Builder()
            .add(NullToEmptyStringAdapter)
            .add(
                MessageMetaData.Action::class.java,
                EnumJsonAdapter.create(MessageMetaData.Action::class.java).withUnknownFallback(null),
            )
            .add(
                SurveyQuestion.Type::class.java,
                EnumJsonAdapter.create(SurveyQuestion.Type::class.java).withUnknownFallback(null),
            )
            .add(
                ActionButton.Action::class.java,
                EnumJsonAdapter.create(ActionButton.Action::class.java).withUnknownFallback(null),
            )
            .add(
                AssessmentField.Type::class.java,
                EnumJsonAdapter.create(AssessmentField.Type::class.java).withUnknownFallback(null),
            )
            .add(JodaTypeAdapter())
            .build()

    fun createApi(
        pinner: CertificatePinner? = null,
        certificateStore: CertificateStore? = null
    ): SdkApi? {
        // Any exception while building Retrofit is logged and yields null; a blank apiRootUrl, for
        // example, gives the scheme-less base URL "/sdk/v2/", which Retrofit rejects. In that case
        // api keeps whatever it held before.
        return try {
            val retrofit = Retrofit.Builder()
                .client(buildHttpClient(pinner, certificateStore))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(buildMoshi()))
                .baseUrl("$apiRootUrl/sdk/v2/")
                .build()
            retrofit.create(SdkApi::class.java).also { api = it }
        } catch (e: Exception) {
            Logger.warn("There was an error creating the Retrofit instance: $e")
            null
        }
    }

    fun openWebSocket(
        listener: WebSocketListener,
        pinner: CertificatePinner?
    ): WebSocket? {
        // Without an appName there is no URL, so the stored socket reference is cleared and null
        // is returned.
        val url = session.appName?.let { "$it/v2" }
        if (url == null) {
            socket = null
            return null
        }
        // The Authorization header carries the accountId as bearer token. X-Offline-Since is the
        // current time minus 5 seconds in ISO format, and Origin equals the target URL.
        val request =
            Request
                .Builder()
                .addHeader("Authorization", "Bearer ${session.accountId}")
                .addHeader("X-Offline-Since", DateTime.now().minusMillis(5000).toString())
                .addHeader("Origin", url)
                .addHeader("User-Agent", session.environment)
                .url(url)
                .build()

        socket = buildWebSocketClient(pinner).newWebSocket(request, listener)
        return socket

    }
}
