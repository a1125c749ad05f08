/*
 * Exercises the SDK's recovery after a pinning failure through SdkSession actions, against the
 * server StandIn starts. A Pause action starts recovery, and the outcome is read back from the
 * pinned host in SdkCertSharedPrefs, the SDK's API key and the pins that buildCertificatePinner
 * returns.
 */
package com.welnevan.androidsdk

import app.events.AppAction
import app.ext.buildCertificatePinner
import app.jalvotro.computePin
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import java.net.URL
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The recovery path after a pinning failure: download, signature check against the app's key, pin, reconnect. */
@RunWith(RobolectricTestRunner::class)
class CertPinningTest : StandIn() {

    @Test
    fun aRecoveryCertificateNotSignedWithTheAppsKeyIsRefused() {
        signIn()
        var retried = false
        // Records whether the SDK falls back to a Retry action, which is what happens when the
        // downloaded certificate fails the signature check.
        val actions = SdkSession.observeActions().subscribe { if (it == AppAction.Retry) retried = true }
        // what the clients dispatch on SSLPeerUnverifiedException
        SdkSession.dispatchAction(AppAction.Pause)
        waitFor("refused") { retried }
        actions.dispose()
        // A refused certificate leaves nothing pinned.
        assertEquals("", SdkCertSharedPrefs(context).getPinnedHost())
    }

    @Test
    fun aVerifiedRecoveryCertificateIsPinnedAndTheClientsReconnect() {
        signIn()
        waitFor("websocket") { sockets() > 0 }
        // Fetches the server's DER certificate and parses it as X.509, then hands it in directly,
        // skipping the download.
        val cert = URL("${server.baseUrl}/mobile.der").openStream()
            .use { CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate }

        SdkSession.dispatchAction(AppAction.SaveRecoveryCertificate(cert))
        waitFor("pinned and reconnected") {
            // SUCCESS must be seen twice: once from signIn and once from the reconnect after
            // pinning.
            SdkCertSharedPrefs(context).getPinnedHost() == cert.computePin() && events.count { it == CirrusEvents.SUCCESS } == 2
        }
        assertEquals(cert.computePin(), SdkSession.getApiKey())
        val pins = buildCertificatePinner(session = SdkSession, certificateStore = SdkCertSharedPrefs(context)).pins
        // The built pinner must include a pin for the wildcard host whose sha256 hash matches the
        // certificate's computed pin.
        assertTrue(pins.any { it.pattern == "*.provider.example" && "sha256/${it.hash.base64()}" == cert.computePin() })
        waitFor("websocket again") { sockets() > 0 }
    }
}
