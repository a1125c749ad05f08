/*
 * Drives the reset-password screen. On the view's ON_CREATE it reads the link's token and keeps
 * submit disabled. A blank token closes the screen; otherwise the token is checked with the server
 * and submit is enabled on success. resetPassword sends the kept token with both typed passwords.
 * On success it stores the returned access token in the session; on failure it shows the server's
 * message and lets the view retry. All work runs on the main dispatcher under one job that
 * ON_DESTROY cancels.
 */
package com.welnevan.android.reset.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.core.AuthSession
import app.jalvotro.CertificateStore
import app.network.AuthApi
import app.network.AuthApiResult
import app.network.RetrofitClient
import app.network.UserAgentInterceptor
import app.resetpassword.ResetPasswordView
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.registration.model.ValidationErrorMap
import com.welnevan.android.reset.model.Credential
import com.welnevan.android.reset.model.PasswordEditResult
import com.welnevan.android.reset.model.ResetPasswordButtonEvent
import com.welnevan.android.reset.model.ResetPasswordRequest
import com.welnevan.androidsdk.shared.data.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import retrofit2.HttpException
import kotlin.coroutines.CoroutineContext

/**
 * Reset password from the e-mailed link: ON_CREATE checks the link's token (GET password/edit) and
 * lets the user submit only when it is valid; the new password (PATCH password) signs the user in.
 */
class ResetPasswordPresenterImp(
    private val view: ResetPasswordView,
    private var lifecycle: Lifecycle?,
    private val session: AuthSession = AppSession,
    authApi: AuthApiResult? = null,
    private val certificateStore: CertificateStore? = null
) : LifecycleObserver, CoroutineScope {

    /**
     * A SupervisorJob keeps one failed launch from cancelling its siblings; cancelling job itself
     * in destroy stops all of them.
     */
    private val job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    /**
     * Built on first use, so an injected AuthApiResult skips the Retrofit setup entirely.
     * Otherwise two clients share certificateStore, and the second one adds a
     * UserAgentInterceptor.
     */
    private val api: AuthApiResult by lazy {
        authApi ?: AuthApi(
            RetrofitClient.createApi(certificateStore = certificateStore),
            RetrofitClient.createApi(interceptor = UserAgentInterceptor(), certificateStore = certificateStore),
            certificateStore
        )
    }

    /**
     * Set only in create, so resetPassword sends an empty token if it is called before ON_CREATE.
     */
    private var token = ""

    init {
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        token = view.getResetPasswordToken()?.resetPasswordToken ?: ""
        // Submit stays off until the token checks out, so no reset can be sent with an unchecked
        // token.
        view.setSubmitEnabled(false)
        if (token.isBlank()) {
            view.onBackPressed()
            return
        }
        launch {
            when (val edit = fetchPasswordEdit(token)) {
                is PasswordEditResult.Success -> view.setSubmitEnabled(true)
                is PasswordEditResult.Failure -> view.showGenericAlert(edit.errorMessage ?: "")
            }
        }
    }

    suspend fun fetchPasswordEdit(resetPasswordToken: String): PasswordEditResult =
        when (val result = api.fetchPasswordEdit(resetPasswordToken)) {
            is ApiResult.Success ->
                PasswordEditResult.Success(tosUrl = result.data.termsOfService, passwordPolicy = result.data.passwordPolicy)
            is ApiResult.Error -> {
                Logger.error(result.throwable, "Failed to check the reset password token")
                // errorMessage may be null, so Failure can carry no message; create then passes an
                // empty string.
                PasswordEditResult.Failure(errorMessage(result.throwable))
            }
        }

    fun resetPassword(event: ResetPasswordButtonEvent): Job = launch {
        // Stays off while the request runs; after an error, only the view's onRetry turns it back
        // on.
        view.setSubmitEnabled(false)
        val request = ResetPasswordRequest(Credential(token, event.password, event.passwordConfirm))
        when (val result = api.resetPassword(request)) {
            is ApiResult.Success -> {
                session.setAccessToken(result.data)
                view.onSuccess()
            }
            is ApiResult.Error -> {
                Logger.error(result.throwable, "Failed to reset the password")
                view.showGenericAlert(errorMessage(result.throwable) ?: "")
                view.onRetry()
            }
        }
    }

    // the server's error_message, if it sent one
    private fun errorMessage(e: Throwable): String? =
        (e as? HttpException)?.response()?.errorBody()?.string()?.let { ValidationErrorMap.fromString(it).getError() }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        job.cancel()
        lifecycle = null
    }
}
