/*
 * Drives the account-deletion screen. Pressing delete shows loading, then launches a coroutine on
 * the main dispatcher that calls the interactor. On success the view is told to log out; on error
 * it shows an alert and clears loading. The presenter registers itself and the interactor on the
 * lifecycle, and `ON_DESTROY` drops the view and cancels every coroutine it started.
 */
package com.welnevan.androidsdk.settings.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.messaging.ApiClient
import app.messaging.SuspendApi
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.ApiResult
import presenters.AccountDeletionPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.jalvotro.CertificateStore
import session.Session2
import app.settings.AccountDeletionView
import kotlin.coroutines.CoroutineContext

class AccountDeletionPresenterImpl(
        private var view: AccountDeletionView? = null,
        private var lifecycle: Lifecycle? = null,
        suspendApi: SuspendApi? = null,
        private var navigator: CertificateStore? = null,
        session: Session2 = SdkSession
) : AccountDeletionPresenter {

    /**
     * Parent job for every coroutine launched here, so cancelling it in `release` stops a request
     * still in flight.
     */
    private val scope = Job()
    /**
     * Although lazy, this is evaluated during construction because `init` reads `interactor`. So
     * `navigator` must already be set when the presenter is created if no `suspendApi` is passed.
     */
    private val interactorLazy = lazy {
        suspendApi ?: WelneVanCoroutineServiceInteractor(service = ApiClient.createApi(certificateStore = navigator))
    }
    private val interactor: SuspendApi
        get() = interactorLazy.value

    override val coroutineContext: CoroutineContext
        get() = scope + Dispatchers.Main

    init {
        lifecycle?.addObserver(this)
        lifecycle?.addObserver(interactor)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            // After this runs, later view calls are no-ops because `view` is null.
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }

    override fun onDeleteButtonPressed() {
        view?.setLoading(true)
        launch {
            deletePatientProfile()
        }
    }

    fun release() {
        lifecycle = null
        view = null
        scope.cancel()
    }

    suspend fun deletePatientProfile() {
        // A result that is neither `Success` nor `Error` changes nothing, so the loading indicator
        // stays on.
        when (val result = interactor.logout()) {
            is ApiResult.Success -> {
                Logger.debug("Successfully deleted patient's account")
                // Loading is not cleared on success; the view moves on to logging out.
                view?.logOut()
            }
            is ApiResult.Error -> {
                Logger.error("There was an issue deleting the patient's account: ${result.throwable}")
                view?.showErrorAlert(result.throwable.localizedMessage)
                view?.setLoading(false)
            }
            else -> {}
        }
    }

    fun onStart() {}

}
