/*
 * Presenter that sends a resend-invitation request on a main-thread coroutine scope and reports
 * the outcome to the view. The owning lifecycle drives it: on create it shows either the locked
 * state or progress. On destroy it cancels the shared job, which ends any request still running.
 */
package com.welnevan.android.resend.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.jalvotro.CertificateStore
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.resend.model.ResendInvitationRequest
import com.welnevan.androidsdk.shared.data.ApiResult
import app.core.AuthSession
import devicestate.DebugEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.network.AuthApi
import app.network.AuthApiResult
import app.network.RetrofitClient
import app.network.UserAgentInterceptor
import resendpresenters.ResendInvitationPresenter
import resendviews.ResendInvitationMvpView
import kotlin.coroutines.CoroutineContext

class ResendInvitationPresenterImp(
    private val mvpView: ResendInvitationMvpView,
    private var lifecycleOwner : Lifecycle?,
    private val userSession: AuthSession = AppSession,
    apiResult: AuthApiResult? = null,
    private var dataStore: CertificateStore? = null
) : ResendInvitationPresenter {
    private val job: Job = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    /**
     * Built on first use. An injected apiResult wins; otherwise an AuthApi is made from two
     * Retrofit APIs, the second of which adds a user-agent interceptor.
     */
    private val repository : AuthApiResult by lazy {
        apiResult ?: AuthApi(RetrofitClient.createApi(certificateStore = dataStore), RetrofitClient.createApi(interceptor = UserAgentInterceptor(), certificateStore = dataStore), dataStore)
    }

    init {
        // This registration is what makes the annotated create and destroy methods get called.
        lifecycleOwner?.addObserver(this)
    }

    override fun resendInvitation(request: ResendInvitationRequest): Job {
        return launch {
            resendInvitationSuspend(request)
        }
    }

    suspend fun resendInvitationSuspend(request: ResendInvitationRequest) {
        val result = repository.resendInvitation(request)
        // Results that are neither Success nor Error leave the view untouched.
        if (result is ApiResult.Success) {
            Logger.info("Successfully retrieved access token")
            userSession.setAuthEvent(DebugEvent.DebugEventIdle)
            mvpView.onResendSuccess()
        } else if (result is ApiResult.Error) {
            Logger.error(result.throwable, "Failed to resend invitation")
            mvpView.showError("Failed to resend invitation")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        if (userSession.isLocked()) {
            mvpView.setProgressVisible(false)
            mvpView.showLocked()
        } else {
            mvpView.setProgressVisible(true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // After cancel, later launches on this scope start already cancelled, so resendInvitation
        // no longer reaches the network.
        job.cancel()
        lifecycleOwner = null
    }
}
