/*
 * Handles native email and password sign-in: it validates the event, calls the auth API and
 * reports each outcome to the view through toErrorResult or onClear. submitSelection launches
 * performSignIn on the main dispatcher under a SupervisorJob that destroy cancels. On create, a
 * subscription to session state calls onSubmit whenever a DeviceState.Rooted with isRooted true
 * arrives. The repository is built on first use unless one is passed in, and both API clients
 * share the optional CertificateStore.
 */
package com.welnevan.android.auth.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.jalvotro.CertificateStore
import com.welnevan.android.auth.model.LoginErrorType
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessTokenRequest
import com.welnevan.androidsdk.shared.data.ApiResult
import app.presenter.AssessmentContract
import auth.AuthResult
import auth.LoginState
import app.ext.disposeAll
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import app.network.AuthApi
import app.network.AuthApiResult
import app.network.RetrofitClient
import app.network.UserAgentInterceptor
import retrofit2.HttpException
import app.core.AuthSession
import devicestate.DebugEvent
import devicestate.DeviceState
import app.passcode.PasscodeView
import kotlin.coroutines.CoroutineContext

class SignInPresenterImp constructor(
    private val mvpView: PasscodeView,
    private var userSession: AuthSession,
    private var lifecycle: Lifecycle?,
    repositoryOverride: AuthApiResult? = null,
    private var navigator: CertificateStore? = null
) : AssessmentContract {

    private val job: Job = SupervisorJob()
    /**
     * Dispatchers.Main keeps the view calls in performSignIn on the main thread, and the
     * SupervisorJob keeps one failed launch from cancelling its siblings.
     */
    override val coroutineContext: CoroutineContext = (job + Dispatchers.Main)

    private val subscriptions = mutableListOf<Disposable>()

    /**
     * Lazy, so the Retrofit clients are only created when createSession is first needed; a
     * non-null repositoryOverride replaces them entirely.
     */
    private val repository : AuthApiResult by lazy {
        repositoryOverride ?: AuthApi(
            RetrofitClient.createApi(certificateStore = navigator),
            RetrofitClient.createApi(interceptor = UserAgentInterceptor(), certificateStore = navigator),
            navigator
        )
    }

    init {
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        subscribeToState()
    }

    private fun subscribeToState() {
        // Clears earlier subscriptions so a repeated ON_CREATE does not register the handler
        // twice.
        disposeAll(subscriptions)

        subscriptions.add(
            userSession.getState()
                .ofType(DeviceState.Rooted::class.java)
                .subscribe { rooted -> handleSignedIn(rooted.isRooted) }
        )
    }

    private fun handleSignedIn(rootedUser: Boolean) {
        if(rootedUser) {
            mvpView.onSubmit()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        disposeAll(subscriptions)
        job.cancel()
        lifecycle = null
    }

    override fun submitSelection(loginEvent: LoginState.NativeLogin) = launch {
        // Busy is turned on before any check runs; the empty-field, invalid-email and API error
        // branches turn it off themselves.
        mvpView.setBusy(true)
        performSignIn(loginEvent)
    }

    suspend fun performSignIn(loginEvent: LoginState.NativeLogin): AuthResult {
        // Checks run in order: locked session, empty email, empty password, invalid email and then
        // the network call, and only the first failing check is reported.
        return when {
            isRooted() -> toErrorResult(LoginErrorType.ROOT)
            loginEvent.isEmailEmpty -> {
                mvpView.setBusy(false)
                toErrorResult(LoginErrorType.EMPTY_USERNAME)
            }
            loginEvent.isPasswordEmpty -> {
                mvpView.setBusy(false)
                toErrorResult(LoginErrorType.EMPTY_PASSWORD)
            }
            !loginEvent.isEmailValid -> {
                mvpView.setBusy(false)
                toErrorResult(LoginErrorType.INVALID_EMAIL)
            }
            else -> {
                // The request carries the trimmed email but the password exactly as entered.
                val accessTokenRequest = SdkAccessTokenRequest(
                    loginEvent.trimmedEmail,
                    loginEvent.password
                )

                // createSession suspends here; Success hands its data to the session as the access
                // token, and Error carries a throwable.
                when (val result = repository.createSession(accessTokenRequest)) {
                    is ApiResult.Success -> {
                        Logger.d("Successfully signed in user")
                        userSession.setAccessToken(result.data)
                        mvpView.onClear()
                        AuthResult.Pending
                    }
                    is ApiResult.Error -> {
                        Logger.e(result.throwable, "Error: could not sign in user")

                        // Only an HttpException passes its throwable on to showError; any other
                        // failure becomes UNKNOWN with no throwable.
                        when(result.throwable) {

                            is HttpException -> {
                                mvpView.setBusy(false)
                                toErrorResult(LoginErrorType.HTTP_ERROR, result.throwable)
                            }
                            else -> {
                                mvpView.setBusy(false)
                                toErrorResult(LoginErrorType.UNKNOWN)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each error type to one view callback and wraps it in AuthResult.Failure; for ROOT it
     * also sets the session's auth event to idle. Error types without a branch only produce the
     * result.
     */
    private fun toErrorResult(
        errorType: LoginErrorType,
        throwable: Throwable? = null
    ): AuthResult {
        when (errorType) {
            LoginErrorType.ROOT -> {
                mvpView.onSubmit()
                userSession.setAuthEvent(DebugEvent.DebugEventIdle) }
            LoginErrorType.EMPTY_USERNAME -> mvpView.onRetry()
            LoginErrorType.EMPTY_PASSWORD -> mvpView.onDismiss()
            LoginErrorType.INVALID_EMAIL -> mvpView.onLoadingDone()
            LoginErrorType.HTTP_ERROR -> mvpView.showError(throwable)
            LoginErrorType.UNKNOWN -> mvpView.onBack()
            else -> Unit
        }
        return AuthResult.Failure(errorType)
    }

    private fun isRooted(): Boolean {
        return userSession.isLocked
    }
}
