/*
 * Rebuilds each outgoing OkHttp request with an extra header and builds it through
 * OkHttp3Instrumentation before passing it down the chain.
 */
package com.welnevan.androidsdk.shared.certpinning

import com.welnevan.androidsdk.session.SdkSession
import session.Session2
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

@Instrumented
// Adds the session's User-Agent header to every request; falls back to SdkSession.
internal class UserAgentInterceptor(session: Session2? = null) : Interceptor {
  /**
   * The environment is read on every request, so changes to it apply without rebuilding the
   * interceptor.
   */
  private var session: Session2 = session ?: SdkSession

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    // addHeader appends rather than replaces, so a request that already has a User-Agent ends up
    // carrying two.
    var requestBuilder: Request.Builder? = chain.request().newBuilder()
      .addHeader("User-Agent", session.environment)
    return chain.proceed(OkHttp3Instrumentation.build(requestBuilder))
  }
}
