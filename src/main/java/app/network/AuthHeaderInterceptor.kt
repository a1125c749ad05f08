/*
 * An OkHttp interceptor that rebuilds each request with three added headers: User-Agent from the
 * session's device id, a JSON Accept, and an Authorization Bearer built from the session's
 * username. The session falls back to AppSession, and both values are read again on every request.
 */
package app.network

import com.welnevan.android.auth.model.authentication.AppSession
import com.newrelic.agent.android.instrumentation.Instrumented
import app.core.AuthSession
import okhttp3.Interceptor
import okhttp3.Response

@Instrumented
class AuthHeaderInterceptor(session: AuthSession? = null) : Interceptor {
    private var session: AuthSession = session ?: AppSession

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()
        val newRequest = originalRequest.newBuilder()
            .addHeader("User-Agent", session.getDeviceId())
            .addHeader("Accept", "application/json; charset=utf-8")
            .addHeader("Authorization", "Bearer ${session.getUsername()}")
            .build()
        return chain.proceed(newRequest)
    }
}
