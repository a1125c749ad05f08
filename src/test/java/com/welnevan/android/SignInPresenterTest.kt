/*
 * Checks two failure branches of SignInPresenterImp's performSignIn, using an API object whose
 * only working call reports an offline IOException. Every view callback appends a label to calls,
 * so the final assertion pins down which callbacks ran and in what order.
 */
package com.welnevan.android

import app.network.AuthApiResult
import app.passcode.PasscodeView
import auth.AuthResult
import auth.LoginState
import com.welnevan.android.auth.model.LoginErrorType
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessTokenRequest
import com.welnevan.android.auth.presenter.SignInPresenterImp
import com.welnevan.androidsdk.shared.data.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class SignInPresenterTest {
    private val calls = mutableListOf<String>()
    private val view = object : PasscodeView {
        // The labels are fixed per method, and the assertion reads them in order: setBusy(false),
        // then onBack, then onSubmit.
        override fun onBack() { calls += "unknown error" }
        override fun onClear() { calls += "signed in" }
        override fun onSubmit() { calls += "rooted" }
        override fun onRetry() { calls += "empty e-mail" }
        override fun onDismiss() { calls += "empty password" }
        override fun onLoadingDone() { calls += "invalid e-mail" }
        override fun setBusy(shouldBeBusy: Boolean) { calls += "busy $shouldBeBusy" }
        override fun showError(throwableError: Throwable?) { calls += "http error" }
    }

    // every call fails as if offline
    private val offline = object : AuthApiResult by unused() {
        override suspend fun createSession(body: SdkAccessTokenRequest) = ApiResult.Error(IOException("offline"))
    }

    @Test
    fun unknownErrorsAndRootedDevicesHaveTheirOwnBranches() = runBlocking {
        val presenter = SignInPresenterImp(view, AppSession, null, offline)
        val login = LoginState.NativeLogin("Secret1!", "patient@example.com")
        // An IOException from createSession maps to the UNKNOWN error type.
        assertEquals(AuthResult.Failure(LoginErrorType.UNKNOWN), presenter.performSignIn(login))

        // With the biometric flag set, even an empty login yields ROOT. The flag is cleared right
        // after because AppSession is shared by every test in the process.
        AppSession.setBiometricEnabled(true)
        assertEquals(AuthResult.Failure(LoginErrorType.ROOT), presenter.performSignIn(LoginState.NativeLogin("", "")))
        AppSession.setBiometricEnabled(false)

        // Only one busy call appears, so the ROOT branch records onSubmit without touching
        // setBusy.
        assertEquals(listOf("busy false", "unknown error", "rooted"), calls)
    }

    /**
     * A JDK dynamic proxy whose handler throws UnsupportedOperationException for every method of
     * AuthApiResult.
     */
    private fun unused(): AuthApiResult = java.lang.reflect.Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(AuthApiResult::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as AuthApiResult
}
