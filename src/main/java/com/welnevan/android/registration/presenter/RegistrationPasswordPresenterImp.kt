/*
 * Turns submit events from the password step into set-password requests. Each ON_RESUME replaces
 * the one subscription to the view's enabled stream. Every emission validates both fields and,
 * when they pass, publishes a request that callers read through observeRequests.
 */
package com.welnevan.android.registration.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ext.disposeAll
import com.welnevan.android.registration.model.SetPasswordRequest
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import registration.RegistrationStep
import java.util.ArrayList
import java.util.Locale

class RegistrationPasswordPresenterImp(
        private val mvpView: RegistrationStep,
        private var lifecycleOwner: Lifecycle?,
        private val disposables: ArrayList<Disposable> = arrayListOf()
) : LifecycleObserver {

    /**
     * This is a hot subject: a request reaches only the subscribers present when it is emitted, so
     * observeRequests must be subscribed before the user submits.
     */
    private val passwordRequests : PublishSubject<SetPasswordRequest> = PublishSubject.create()

    init {
        lifecycleOwner?.addObserver(this)
    }

    /**
     * Yields null unless validation passes and both fields are non-null; validateForm always runs
     * first, so its effects on the view happen even when a field is null.
     */
    private fun buildRequest() : SetPasswordRequest? {

        val password = mvpView.description
        val confirmPassword = mvpView.label

        return when {
            validateForm() && password != null && confirmPassword != null -> {
                SetPasswordRequest(password, confirmPassword)
            }

            else -> {
                null
            }
        }
    }

    // A valid password is non-empty and contains at least one upper-case character
    private fun isValidPassword(password: String?) : Boolean {

        return when {
            // A string passes only if lower-casing changes it: "abc" lowercases to itself and
            // fails, while "Abc" becomes "abc" and passes.
            password?.isNotEmpty() == true && password.lowercase(Locale.US) != password -> {
                true
            }

            else -> {
                false
            }
        }
    }

    private fun passwordsMatch() : Boolean {

        val passwordsMatch = mvpView.description == mvpView.label
        mvpView.enabled = !passwordsMatch

        return passwordsMatch
    }

    fun observeRequests() : Observable<SetPasswordRequest> {
        return passwordRequests
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        disposables.disposeAll()
        lifecycleOwner = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // The last resume's subscription goes first, so one tap is one request.
        disposables.disposeAll()
        disposables.add(mvpView.observeEnabled().subscribe { onSubmitClicked(it) })
    }

    /**
     * The Boolean from the stream is ignored; every emission, true or false, makes one request
     * attempt.
     */
    private fun onSubmitClicked(it: Boolean) {
        buildRequest()?.let {
            passwordRequests.onNext(it)
        }
    }

    fun validateForm() : Boolean {

        mvpView.submit()

        // Because && short-circuits, passwordsMatch and its write of the inverted match result to
        // the view's enabled flag run only when both fields are valid.
        return isValidPassword(mvpView.description)
                && isValidPassword(mvpView.label)
                && passwordsMatch()
    }
}
