/*
 * Saves the recovery certificate's pin in the private NetworkSharedPrefs file under
 * recovery_cert_sha, serving as a CertificateStore.
 */
package com.welnevan.androidsdk.shared.certpinning

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import app.jalvotro.CertificateStore
import app.jalvotro.computePin
import logging.Logger
import java.security.cert.X509Certificate

class SdkCertSharedPrefs(context: Context) : CertificateStore, LifecycleObserver {
  private val prefs = context.getSharedPreferences("NetworkSharedPrefs", Context.MODE_PRIVATE)

  override fun getPinnedHost(): String {
      val recoveryCertSha = prefs?.getString("recovery_cert_sha", null)
      if (recoveryCertSha == null) {
        Logger.instance.warn("Error: Failed to retrieve recovery cert! Recovery cert in shared prefs is null.")
      }
      // A missing pin is logged and returned as an empty string, so callers must check for empty
      // rather than null; pinCertificate never writes an empty pin.
      return recoveryCertSha ?: ""
  }

  override fun pinCertificate(cert: X509Certificate) {
    val certSha = cert.computePin()
    // This is true when the pin is null or empty, and in either case the earlier stored pin stays
    // untouched.
    if (certSha?.isEmpty() != false) {
      Logger.instance.warn("Error: Failed to store recovery cert!")
      return
    }

    // Clears the whole prefs file, not just this key, before writing the new pin in a separate
    // edit.
    prefs?.edit()?.clear()?.apply()
    prefs?.edit()?.putString("recovery_cert_sha", certSha)?.apply()
    Logger.instance.info("Recovery cert SHA256 fingerprint stored.")
  }
}
