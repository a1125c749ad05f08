/*
 * An OkHttp interceptor that adds User-Agent from the session's device id and a plain
 * "application/json" Accept, with no Authorization header. The session defaults to AppSession.
 */
package app.network

import com.welnevan.android.auth.model.authentication.AppSession
import com.newrelic.agent.android.instrumentation.Instrumented
import app.core.AuthSession
import okhttp3.Interceptor
import okhttp3.Response

@Instrumented
class UserAgentInterceptor(session: AuthSession? = null) : Interceptor {
    private var session: AuthSession = session ?: AppSession

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // addHeader appends, so a header already on the request stays alongside the new one.
        val reqBuilder = originalRequest.newBuilder()
            .addHeader("User-Agent", session.getDeviceId())
            .addHeader("Accept", "application/json")
        val request = reqBuilder.build()
        return chain.proceed(request)
    }
}
