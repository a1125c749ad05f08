/*
 * Connects the app's auth session to the Cirrus SDK. initialize configures WelneVan's flags and
 * listeners, starts it with the secret from resources and passes it the refresh token. SDK
 * callbacks arrive in onDataEvent, which sends an invalid JWT to an idle auth event plus an
 * AuthError state, sends success to a push-token fetch and the first-start Refreshing state, and
 * sends status events to NewRelic. Idle events seen by the ON_START subscription trigger
 * logoutCirrus. initialStart and pendingNotification are state shared between the setUserProfile,
 * clearChat and success-handling paths.
 */
package com.welnevan.android.session

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.brazeintegration.BrazeHandler
import com.welnevan.androidsdk.CirrusDataEventListener
import com.welnevan.androidsdk.CirrusDataEvents
import com.welnevan.androidsdk.WelneVan
import com.welnevan.mpc.android.R
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.core.AnalyticsTrackerBroadcaster
import app.core.AuthSession
import app.core.ChatManager
import app.core.NewRelicReporter
import app.ext.disposeAll
import logging.Logger
import io.reactivex.disposables.Disposable
import session.MetaData
import devicestate.DebugEvent
import devicestate.DeviceState
import java.io.IOException

/**
 * Single shared instance; start and destroy run as lifecycle callbacks only once something
 * registers this object as an observer on a Lifecycle.
 */
object SdkHandlerImpl : ChatManager, CirrusDataEventListener, LifecycleObserver {
    private val session: AuthSession = AppSession

    /**
     * Stays true until the first Success event after startup or after clearChat, so Refreshing is
     * set once per cycle.
     */
    private var initialStart = true
    /**
     * Set only by setUserProfile and never cleared here, so every later Success event hands the
     * same metadata to the SDK again.
     */
    private var pendingNotification: MetaData? = null
    private val subscriptions: ArrayList<Disposable> = ArrayList()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Each ON_START replaces any earlier subscription, so an idle event triggers logout once
        // even when start runs again without a destroy in between.
        subscriptions.disposeAll()
        // Any idle event on the session's stream leads to a full Cirrus logout; handleSessionError
        // raises one such event.
        subscriptions += session.events.ofType(DebugEvent.DebugEventIdle::class.java).subscribe { onLogoutRequested(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // After this, idle events no longer cause a logout until start runs again.
        subscriptions.disposeAll()
    }

    override fun viewForError(event: CirrusDataEvents): View? = null

    override fun initialize(context: Context) {
        Logger.info("Configuring Cirrus SDK")
        WelneVan.apply {
            enableSettings = true
            enableUserLogOut = true
            enableDependentProfiles = true
            enableAccountDeletion = true
            userAgentPrefix = "WelneVanWhiteLabel"
            // The qualified this is needed because inside apply, plain this is WelneVan.
            cirrusDataEventListener = this@SdkHandlerImpl
            this.credentialIdListener = NewRelicReporter
            // Runs on every initialize call, so each call adds BrazeHandler to the broadcaster's
            // listeners again.
            registerBrazeHandler()
            this.analyticsTrackerIdListener = AnalyticsTrackerBroadcaster
            start(context, context.getString(R.string.sdk_secret))

            setSessionToken(session.refreshToken)
        }
    }

    override fun showChat(activity: Activity) {
        // Fails fast with an exception when the SDK has no intent to launch.
        val intent = WelneVan.intent ?: throw IllegalStateException("WelneVan.intent cannot be null")
        Logger.info("Starting Cirrus Activity")
        // Request code 1 comes back in this activity's onActivityResult.
        activity.startActivityForResult(intent, 1)
    }

    override fun setUserProfile(userProfile: MetaData) {
        this.pendingNotification = userProfile
    }

    override fun onDataEvent(event: CirrusDataEvents) {
        Logger.info("CirrusDataEvent: ${event::class.java.simpleName}")
        when (event) {
            // The idle event makes the start subscription log out, and the AuthError state is
            // published to the session.
            CirrusDataEvents.Error.InvalidJwt -> handleSessionError()
            CirrusDataEvents.Success -> handleNotificationTap()
            is CirrusDataEvents.StatusEvent.ConnectionStatus -> logVideoSessionData(event.meta.orEmpty())
            is CirrusDataEvents.StatusEvent.SessionError -> logVideoSessionError(event.exception, event.errorMap.orEmpty())
            else -> logUnhandledEvent(event)
        }
    }

    private fun onLogoutRequested(event: DebugEvent.DebugEventIdle) {
        Logger.info("Logging out")
        logoutCirrus()
    }

    private fun unregisterDeviceAsync() {
        // A new plain thread runs unregisterDevice, so logout goes on without waiting for the
        // token deletion.
        Thread {
            unregisterDevice()
        }.start()
    }

    private fun fetchPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { onPushTokenComplete(it) }
    }

    private fun registerBrazeHandler() {
        AnalyticsTrackerBroadcaster.listeners.add(BrazeHandler)
    }

    private fun unregisterDevice() {
        try {
            FirebaseMessaging.getInstance().deleteToken()
        } catch (e: IOException) {
            Logger.error(e, "Failure to unregister device from GCM!")
        }

    }

    private fun onPushTokenComplete(it: Task<*>) {
        val token: String?

        if (!it.isSuccessful) {
            Logger.info("Failed to getInstanceId for push token")
            return
        }

        // Only a successful task gets here, and only a non-null result is passed to the SDK.
        token = it.result as String?
        if (token != null) {
            setPushToken(token)
        }
    }

    fun setPushToken(token: String) {
        WelneVan.setPushToken(token)
        Logger.info("Successfully set Cirrus SDK push token")
    }

    private fun handleSessionError() {
        session.setAuthEvent(DebugEvent.DebugEventIdle)
        session.setState(DeviceState.Failure.AuthError())
    }

    override fun clearChat() {
        initialStart = true
    }

    fun logoutCirrus() {
        unregisterDeviceAsync()
        // Resets initialStart, so the first Success after the next login sets Refreshing again.
        clearChat()
        WelneVan.logout()
    }

    private fun handleNotificationTap() {
        fetchPushToken()

        // Example: after clearChat, the first Success sets Refreshing and clears the flag. A
        // second Success only fetches the token and replays pendingNotification.
        if (initialStart) {
            initialStart = false
            session.setState(DeviceState.Refreshing)
        }
        pendingNotification?.let { WelneVan.onPushNotificationSelected(it) }
    }

    private fun logUnhandledEvent(events: CirrusDataEvents) {
        Logger.info("Unhandled CirrusDataEvent: $events")
    }

    private fun logVideoSessionData(map: Map<String, String>) {
        NewRelicReporter.recordCustomEvent("VideoMobile", "video_session_data", map)
    }

    private fun logVideoSessionError(e: Exception?, errorMap: Map<String, String>) {
        val newRelic = NewRelicReporter
        // The same map is recorded both as the handled exception's attributes and as a custom
        // event.
        newRelic.recordHandledException(e, errorMap)
        newRelic.recordCustomEvent("VideoMobile", "video_session_data", errorMap)
    }
}
