/*
 * Runs once when the process starts and sets up shared singletons before any screen opens. These
 * are Firebase, AppSession's preference store and passcode storage, the API base URL and client
 * credentials, the process lifecycle observers and Braze.
 */
package com.welnevan.android.main

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.api.SessionPreferences
import app.network.RetrofitClient
import com.google.firebase.FirebaseApp
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.brazeintegration.BrazeHandler
import com.welnevan.android.brazeintegration.BrazeLifecycleCallbackListener
import com.welnevan.android.session.PasscodeHandler
import com.welnevan.android.session.SdkHandlerImpl
import com.welnevan.android.session.SessionTokenFactory
import com.welnevan.mpc.android.R

/**
 * Joins the host app's parts: API address and credentials, session storage, lifecycle observers,
 * push and Braze.
 */
open class WelneVanApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Given to AppSession before the next line reads AppSession.userId.
        AppSession.setSessionApi(SessionPreferences(this))
        // the debug sheet's environment, else the first one
        RetrofitClient.setBaseUrl(AppSession.userId ?: resources.getStringArray(R.array.debug_environments)[0])
        SessionTokenFactory.apiClientId = getString(R.string.api_client_id)
        SessionTokenFactory.apiClientSecret = getString(R.string.api_client_secret)
        AppSession.setStorage(PasscodeHandler(this, AppSession))

        // AppSession and SdkHandlerImpl are told when the whole app moves to the foreground or
        // background, not when each activity does.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppSession)
        ProcessLifecycleOwner.get().lifecycle.addObserver(SdkHandlerImpl)

        BrazeHandler.start(this)
        registerActivityLifecycleCallbacks(BrazeLifecycleCallbackListener(true, true, emptySet(), emptySet()))
    }
}
