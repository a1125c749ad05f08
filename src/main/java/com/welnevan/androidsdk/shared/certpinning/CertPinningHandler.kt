/*
 * Downloads a recovery certificate and its signature file, checks the certificate against that
 * signature, and turns it into an OkHttp certificate pinner. The vaEnabled flag picks either the
 * mobile or the Hermes endpoints for both downloads. When a step fails, it logs, sends
 * AppAction.Retry to the session if there is one, and yields null. On success the certificate's
 * pin is stored in certStore, the certificate is sent to the session as SaveRecoveryCertificate,
 * and the pin goes to buildCertificatePinnerWithDefaults. All launches share one SupervisorJob,
 * which destroy cancels on ON_DESTROY.
 */
package com.welnevan.androidsdk.shared.certpinning

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.jalvotro.JalvoTroServiceImpl
import app.jalvotro.CertificateStore
import app.jalvotro.RecoveryCertificateResultApi
import app.jalvotro.computePin
import app.jalvotro.loadPublicKey
import app.jalvotro.parseCertificate
import app.jalvotro.verifySignature
import app.events.AppAction
import app.ext.buildCertificatePinner as buildCertificatePinnerWithDefaults
import app.ext.vaEnabled
import logging.Logger
import session.Session2
import com.welnevan.androidsdk.shared.data.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CertificatePinner
import java.security.cert.X509Certificate

class CertPinningHandler(
  private val serviceInteractor: RecoveryCertificateResultApi = JalvoTroServiceImpl(),
  private var certStore: CertificateStore? = null,
  private val session: Session2? = null
) : CoroutineScope, LifecycleObserver {
  /**
   * With a SupervisorJob, one failed download does not cancel the other launched downloads. After
   * destroy cancels it, new launches on this scope are cancelled before their body runs.
   */
  private val job = SupervisorJob()
  override val coroutineContext = job + Dispatchers.IO

  /**
   * The returned Job is the only handle, and the pinner is thrown away, so callers see the outcome
   * only through session actions and certStore.
   */
  fun downloadRecoveryCertificateForSdkSession() = launch {
    downloadRecoveryCertificate(vaEnabled)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun destroy() {
    // Clearing the store means a download that is still running and reaches the pinning step
    // afterwards skips storing.
    certStore = null
    job.cancel()
  }

  /**
   * Cancels the downloads under way; the scope stays active, so later downloads still run.
   */
  fun cancelJob() {
    job.cancelChildren()
  }

  /**
   * This suspends and returns the pinner to the caller, or null on any failure, and uses the same
   * vaEnabled endpoint choice as the launch variant.
   */
  suspend fun getRecoveryCertificatePinner() =
    withContext(Dispatchers.IO) {
      downloadRecoveryCertificate(vaEnabled)
    }

    suspend fun downloadRecoveryCertificate(isHermes : Boolean): CertificatePinner? = withContext(Dispatchers.IO) {
      Logger.instance.info("Downloading recovery cert, isHermes: $isHermes")
      val result = when (isHermes) {
        false -> serviceInteractor.fetchMobileDerResult()
        true -> serviceInteractor.fetchHermesDerResult()
      }
      if (result is ApiResult.Error) {
        Logger.instance.error(result.throwable, "Error: could not download recovery certificate")
        session?.dispatchAction(AppAction.Retry)
        return@withContext null
      }

      Logger.instance.info("Successfully downloaded recovery certificate")

      // The cast holds because an Error has already returned. A null from parseCertificate is
      // handled the same way as a download error.
      val certificate = (result as ApiResult.Success).data.parseCertificate()
        ?:
        run {
          Logger.instance.warn("Error: could not parse recovery certificate")
          session?.dispatchAction(AppAction.Retry)
          return@withContext null
        }

      // Verifying makes a second network call, for the matching signature file.
      val isValidRecoveryCertificate = verifyRecoveryCertificate(certificate, isHermes)

      if (!isValidRecoveryCertificate) {
        Logger.instance.warn("Could not verify recovery cert")
        session?.dispatchAction(AppAction.Retry)
        return@withContext null
      }

      Logger.instance.info("Successfully verified recovery certificate... creating certificate pinner")

      if (certStore == null) {
        Logger.instance.info("Shared prefs is null!")
      } else {
        Logger.instance.info("Shared prefs is NOT null")
      }
      // With a null store nothing is saved, yet the session still receives the certificate and the
      // pinner is still built.
      certStore?.pinCertificate(certificate)
      session?.dispatchAction(AppAction.SaveRecoveryCertificate(certificate))
      buildCertificatePinnerWithDefaults(certificate.computePin(), session)
    }

  /**
   * Returns false both when the signature download fails and when verifySignature rejects the
   * certificate. A failed download sends Retry here, and the caller then sends another Retry on
   * the false result.
   */
  private suspend fun verifyRecoveryCertificate(certificate: X509Certificate, isHermes: Boolean = false): Boolean = withContext(Dispatchers.IO) {
    Logger.instance.info("Downloading cert signature file... isHermes: $isHermes")
    val result = when (isHermes) {
      false -> serviceInteractor.fetchMobileSignatureResult()
      true -> serviceInteractor.fetchHermesSignatureResult()
    }
    var isVerified = false

    when (result) {
      is ApiResult.Success -> {
        Logger.instance.info("Successfully downloaded recovery signature file")
        isVerified = verifySignature(loadPublicKey(),
          result.data.byteStream(),
          certificate)
      }
      is ApiResult.Error -> {
        Logger.instance.error(result.throwable, "Error: could not download recovery signature file")
        session?.dispatchAction(AppAction.Retry)
      }
    }

    isVerified
  }
}
