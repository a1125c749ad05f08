/*
 * Turns login actions from the view into AuthResult values and reacts to session state while the
 * observed lifecycle is started. On start it rebuilds two subscriptions. The login stream calls
 * onCancel for Pending and onReset for Failure on the main thread, and the session state, filtered
 * to DeviceState.Rooted, calls onAccept when isRooted is true. On destroy both subscriptions are
 * disposed and the lifecycle reference is dropped.
 */
package com.welnevan.android.auth.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welnevan.android.auth.model.LoginErrorType
import auth.AuthResult
import auth.LoginState
import app.ext.disposeAll
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.core.AuthSession
import devicestate.DeviceState
import app.passcode.ActionSource

class LoginWebViewPresenterImpl(
    private val mvpView: ActionSource,
    private var userSession: AuthSession,
    private var lifecycle: Lifecycle?
) : LifecycleObserver {

    /**
     * Holds the disposables created in start, so that a repeated start or a destroy can dispose
     * them through disposeAll.
     */
    private val subscriptions = mutableListOf<Disposable>()

    init {
        lifecycle?.addObserver(this)
    }

    internal fun buildLoginStream(): Observable<AuthResult> {
        // Each action is checked when it arrives. When the session reports isLocked, the event
        // yields Failure(ROOT) without being cast; otherwise it must be a LoginState.WebLogin, or
        // the cast throws and ends the stream.
        return mvpView.getActionStream().flatMap { loginEvent ->

            when {
                isRooted() -> Observable.just<AuthResult>(AuthResult.Failure(LoginErrorType.ROOT))
                else -> handleWebLogin(loginEvent as LoginState.WebLogin)
            }
        }
    }

    private fun handleWebLogin(
        loginEvent: LoginState.WebLogin
    ): Observable<AuthResult.Pending> {
        // Storing the token is the real effect here; the emitted Pending only signals the view
        // through the subscriber in start.
        userSession.setAccessToken(loginEvent.token)
        return Observable.just<AuthResult.Pending>(AuthResult.Pending)
    }

    private fun isRooted(): Boolean {
        return userSession.isLocked
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        disposeAll(subscriptions)
        lifecycle = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Disposing first stops a second ON_START from leaving the earlier subscriptions running
        // alongside the new ones.
        disposeAll(subscriptions)
        subscriptions.add(
            buildLoginStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it) {
                        is AuthResult.Pending -> mvpView.onCancel()
                        is AuthResult.Failure -> mvpView.onReset()
                    }
                }
        )

        subscriptions.add(
            userSession.getState()
                .ofType(DeviceState.Rooted::class.java)
                .subscribe { rooted ->
                    if(rooted.isRooted) {
                        mvpView.onAccept()
                    }
                }
        )
    }
}
