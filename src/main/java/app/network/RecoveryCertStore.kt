/*
 * Keeps one recovery certificate pin in the private "NetworkSharedPrefs" file. pinCertificate
 * hashes the certificate with computePin and saves the result under "recovery_cert_sha".
 * getPinnedHost reads it back and returns "" when nothing is stored.
 */
package app.network

import android.content.Context
import android.content.SharedPreferences
import app.jalvotro.CertificateStore
import app.jalvotro.computePin
import java.security.cert.X509Certificate
import logging.Logger

class RecoveryCertStore(context: Context) : CertificateStore {
    private val prefs: SharedPreferences? = context.getSharedPreferences("NetworkSharedPrefs", Context.MODE_PRIVATE)

    override fun pinCertificate(cert: X509Certificate) {
        val shaHash = cert.computePin()
        // A null or empty pin is only logged, so any earlier stored pin stays in place.
        if (shaHash.isNullOrEmpty()) {
            Logger.error("Error: Failed to store recovery cert!")
        } else {
            // clear() removes every key in this prefs file, not only the pin.
            prefs?.edit()?.clear()?.apply() // clear existing certificate first
            prefs?.edit()?.putString("recovery_cert_sha", shaHash)?.apply()
            Logger.debug("Recovery cert SHA256 fingerprint stored.")
        }
    }

    override fun getPinnedHost(): String {
        val pin = prefs?.getString("recovery_cert_sha", null)
        if (pin == null) {
            Logger.error("Error: Failed to retrieve recovery cert! Recovery cert in shared prefs is null.")
        }
        return pin ?: ""
    }
}
