/*
 * Drives the forgot-password screen by sending a reset request through the auth repository on its
 * own main-dispatcher coroutine scope and reporting success or error to the view. It registers
 * itself as a lifecycle observer at construction, sets the button state on create from the
 * session's lock status, and cancels all launched requests on destroy. The repository is built
 * lazily, using either the one passed in or a default API client with the optional certificate
 * store.
 */
package com.welnevan.android.forgot.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import app.jalvotro.CertificateStore
import app.core.AuthSession
import app.forgotpassword.ForgotPasswordRepository
import app.network.AuthApi
import app.network.AuthApiResult
import app.network.RetrofitClient
import app.network.UserAgentInterceptor

import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.forgot.model.ForgotPasswordRequest
import com.welnevan.androidsdk.shared.data.ApiResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import forgotview.ForgotPasswordView

import logging.Logger

import devicestate.DebugEvent

class ForgotPasswordPresenterImp(
    private val mvpView: ForgotPasswordView,
    private var lifecycleOwner: Lifecycle?,
    private val userSession: AuthSession = AppSession,
    authRepo: AuthApiResult? = null,
    private var errorHandler: CertificateStore? = null
) : ForgotPasswordRepository {
    /**
     * A SupervisorJob parent keeps one failed request from cancelling the others, and cancelling
     * it in destroy stops every request still running.
     */
    private val parentJob: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext = parentJob + Dispatchers.Main

    // Falls back to a default API client when no repository is supplied.
    private val repository: Lazy<AuthApiResult> = lazy {
        authRepo ?: AuthApi(
            RetrofitClient.createApi(certificateStore = errorHandler),
            RetrofitClient.createApi(interceptor = UserAgentInterceptor(), certificateStore = errorHandler),
            errorHandler
        )
    }

    init {
        // Without this registration, create and destroy never run, so the button state is not set
        // here and requests outlive the screen.
        lifecycleOwner?.addObserver(this)
    }

    private fun getRepository(): AuthApiResult {
        return repository.value
    }

    suspend fun forgotPasswordSuspend(request: ForgotPasswordRequest) {
        when (val result = getRepository().requestPasswordReset(request)) {
            is ApiResult.Success -> {
                Logger.info("Successfully sent forgot password request ")
                userSession.setAuthEvent(DebugEvent.DebugEventIdle)
                mvpView.showSuccess()
            }
            is ApiResult.Error -> {
                Logger.error(result.throwable, "Unknown error while making the forgot password request")
                mvpView.showError("Unknown error while making the forgot password request")
            }
        }
    }

    /**
     * Returns the launched Job so a caller can cancel or join one request independently of the
     * screen.
     */
    override fun forgotPassword(request: ForgotPasswordRequest): Job {
        return launch {
            forgotPasswordSuspend(request)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        if (userSession.isLocked()) {
            mvpView.setButtonEnabled(false)
            mvpView.showLocked()
        } else {
            mvpView.setButtonEnabled(true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        parentJob.cancel()
        lifecycleOwner = null
    }
}
