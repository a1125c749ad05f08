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
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.core.AnalyticsTrackerBroadcaster
import app.core.AuthSession
import app.core.ChatManager
import app.core.NewRelicReporter
import ext.disposeAll
import logging.Logger
import rx.Disposable
import session.MetaData
import devicestate.DebugEvent
import devicestate.DeviceState
import java.io.IOException

/**
 * Process-wide chat handler. Its state (initialStart, pendingNotification, subscriptions) lives
 * for the whole process and is shared by every caller.
 */
object SdkHandlerImpl : ChatManager, CirrusDataEventListener, LifecycleObserver {
    private val session: AuthSession = AppSession

    private var initialStart = true
    private var pendingNotification: MetaData? = null
    private val subscriptions: ArrayList<Disposable> = ArrayList()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Each ON_START adds another subscription and only ON_DESTROY disposes them. A second
        // start without a destroy would make an idle event trigger logout more than once.
        subscriptions += session.events.ofType(DebugEvent.DebugEventIdle::class.java).subscribe { onLogoutRequested(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Disposes every subscription collected by start().
        subscriptions.disposeAll()
    }

    override fun viewForError(event: CirrusDataEvents): View? = null

    override fun initialize(context: Context) {
        Logger.info("Configuring Cirrus SDK")
        WelneVan.apply {
            enableSettings = true
            // All SDK options must be set before start() below, which reads the configuration.
            isEnableUserLogOut = true
            isEnableDependentProfiles = true
            isEnableAccountDeletion = true
            userAgentPrefix = "WelneVanWhiteLabel"
            // Must be registered before start() so that data events the SDK emits during startup
            // reach onDataEvent.
            setCirrusDataEventListener(this@SdkHandlerImpl)
            this.credentialIdListener = NewRelicReporter
            registerBrazeHandler()
            this.analyticsTrackerIdListener = AnalyticsTrackerBroadcaster
            start(context, "eyJzaGFyZWRfc2VjcmV0IjoiMDdkNTRlYjQtMTE3MS00MDI0LWJmYWMtMzJjNmFmYzRiZTJkIiwieDUwOV9jZXJ0X2RlciI6Ik1JSUQ4RENDQXRpZ0F3SUJBZ0lCQURBTkJna3Foa2lHOXcwQkFRc0ZBREJjTVFzd0NRWURWUVFHRXdKVlV6RVdNQlFHQTFVRUNnd05RMmx5Y25WelRVUWdTVzVqTGpFVU1CSUdBMVVFQ3d3TFJXNW5hVzVsWlhKcGJtY3hEREFLQmdOVkJBTU1BMU5FU3pFUk1BOEdBMVVFQ0F3SVEyOXNiM0poWkc4d0lCY05OekF3TVRBeE1EQXdNREF3V2hnUE5EQXdNVEF4TURFd01EQXdNREJhTUZ3eEN6QUpCZ05WQkFZVEFsVlRNUll3RkFZRFZRUUtEQTFEYVhKeWRYTk5SQ0JKYm1NdU1SUXdFZ1lEVlFRTERBdEZibWRwYm1WbGNtbHVaekVNTUFvR0ExVUVBd3dEVTBSTE1SRXdEd1lEVlFRSURBaERiMnh2Y21Ga2J6Q0NBU0l3RFFZSktvWklodmNOQVFFQkJRQURnZ0VQQURDQ0FRb0NnZ0VCQUxXVmZZKzM0Ymo2enRPTzUxSjZCWTY0VjBudW43Sm82WDZ4dHNCT1BoR3RMNzRRS3BwbHlvbjBnNmt4VXViVnQ3azdMNUFUamdlaUNnSmJGZGJOV25QeUc3QmVQTGtERVc1NG1Ea3hJTVlFbGpTMHBiWXBtZno3SWNFeXpMWHVZOFhTWGZiby9oZDlBanBKa3h3Ym9IQVljdmVGQm1yaDZBaHZDZ01ubG5GcE96Yk4ySTBTWndPMmVLUFlSdUVqbVJPSGhtQmMzK1NxQklnTVlybmhDZmJzanJHSUxlTmVlUkVDRkE2eGx0d0hLd1NMSTRuSWtuTFB6RjR4bldna0lTb3JHbE5TREs2eUtHUi9sSEZJeHRaaGNuRHJrcUNsSkpSbWE2Z054OGV2Z0dhbzE3MEJiZWRYNVE2dU1CYThRK1FmNWFBOUQwanp6eVZQTU9QOUM4a0NBd0VBQWFPQnVqQ0J0ekFQQmdOVkhSTUJBZjhFQlRBREFRSC9NQjBHQTFVZERnUVdCQlJnc0ZYVVg4OUcvaXZFeW5aMVZrMmR5YVdUeERDQmhBWURWUjBqQkgwd2U0QVVZTEJWMUYvUFJ2NHJ4TXAyZFZaTm5jbWxrOFNoWUtSZU1Gd3hDekFKQmdOVkJBWVRBbFZUTVJZd0ZBWURWUVFLREExRGFYSnlkWE5OUkNCSmJtTXVNUlF3RWdZRFZRUUxEQXRGYm1kcGJtVmxjbWx1WnpFTU1Bb0dBMVVFQXd3RFUwUkxNUkV3RHdZRFZRUUlEQWhEYjJ4dmNtRmtiNElCQURBTkJna3Foa2lHOXcwQkFRc0ZBQU9DQVFFQU1wVmVlWnVhNlNXenpsbmdvcUNOc0Q3dXdUZmRGdVRpZ01HNVljUnBYcURkVml2MDlkR1VySkZybWRrZUZWaWRRajhPRW5IcGhFd2RIOXlwSzNtRlJsYnh5ckF2U0RmeTFnWUw1a3RuNDdiMTBDcTZadUwxZkJnemNiZmp6UStLR0k1NVQ1RjJHeXdNVjlISTdtM0tDbnBVeE5ZeFVWUVFmNkxiVWoyRXBvSG9TeWRhTDM3QnBNc016Vk5KQkJqTkhSbDUvOFNuR1R3M3lLd1hlWGxSQWMrNDUzZ3UrSU9FOXV3ZVZEZE0zOEpyeWRVSjZjZVY3aUV3ME8wWFJabHo5UThPUVhpVkw3ZHFMWUMvUjV0SHhQOVhuSmNZR0ZOaUhBVGdmbGZINFdHUGVodW82bFlrN1RNWGUwNklvOCtKSEVZMy9FSytCMk1LV2N3SDdwS3QyUT09IiwicHVibGljX2tleV9wZW0iOiItLS0tLUJFR0lOIFBVQkxJQyBLRVktLS0tLVxuTUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUF0WlY5ajdmaHVQck8wNDduVW5vRlxuanJoWFNlNmZzbWpwZnJHMndFNCtFYTB2dmhBcW1tWEtpZlNEcVRGUzV0VzN1VHN2a0JPT0I2SUtBbHNWMXMxYVxuYy9JYnNGNDh1UU1SYm5pWU9URWd4Z1NXTkxTbHRpbVovUHNod1RMTXRlNWp4ZEpkOXVqK0YzMENPa21USEJ1Z1xuY0JoeTk0VUdhdUhvQ0c4S0F5ZVdjV2s3TnMzWWpSSm5BN1o0bzloRzRTT1pFNGVHWUZ6ZjVLb0VpQXhpdWVFSlxuOXV5T3NZZ3Q0MTU1RVFJVURyR1czQWNyQklzamljaVNjcy9NWGpHZGFDUWhLaXNhVTFJTXJySW9aSCtVY1VqR1xuMW1GeWNPdVNvS1VrbEdacnFBM0h4NitBWnFqWHZRRnQ1MWZsRHE0d0ZyeEQ1Qi9sb0QwUFNQUFBKVTh3NC8wTFxueVFJREFRQUJcbi0tLS0tRU5EIFBVQkxJQyBLRVktLS0tLVxuIn0=")

            // Set after start(), so the SDK is already started when it receives the session's
            // refresh token.
            sessionToken = session.refreshToken
        }
    }

    override fun showChat(activity: Activity) {
        // getIntent() returning null means initialize() has not run. Failing here is clearer than
        // starting a null intent.
        val intent = WelneVan.getIntent() ?: throw IllegalStateException("WelneVan.intent cannot be null")
        Logger.info("Starting Cirrus Activity")
        // Request code 1 identifies this launch when the result comes back to the calling
        // activity.
        activity.startActivityForResult(intent, 1)
    }

    override fun setUserProfile(userProfile: MetaData) {
        // Only stored here. It is delivered to the SDK when a notification-tap event arrives.
        this.pendingNotification = userProfile
    }

    override fun onDataEvent(event: CirrusDataEvents) {
        Logger.info("CirrusDataEvent: ${event::class.java.simpleName}")
        when (event) {
            // An SDK session error is turned into an idle debug event plus an auth failure state.
            // It does not log out directly.
            CirrusDataEvents.a_2.c_2 -> handleSessionError()
            CirrusDataEvents.c_2 -> handleNotificationTap()
            is CirrusDataEvents.e_2.a_2 -> logVideoSessionData(event.a())
            is CirrusDataEvents.e_2.b_2 -> logVideoSessionError(event.b(), event.a())
            else -> logUnhandledEvent(event)
        }
    }

    private fun onLogoutRequested(event: DebugEvent.DebugEventIdle) {
        Logger.info("Logging out")
        logoutCirrus()
    }

    private fun unregisterDeviceAsync() {
        // deleteToken() blocks on network I/O, so it runs on a plain background thread instead of
        // the caller's thread.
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

        // A successful task can still yield null, and in that case no token is forwarded.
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
        // Emitting DebugEventIdle on the session events stream also reaches the subscription made
        // in start(), which logs the SDK out.
        session.authEvent = DebugEvent.DebugEventIdle
        session.setState(DeviceState.Failure.AuthError())
    }

    override fun clearChat() {
        // Resetting this lets the next notification tap trigger a state refresh again.
        initialStart = true
    }

    fun logoutCirrus() {
        // Unregistering the device is started first but runs in parallel, so the SDK logout below
        // does not wait for it.
        unregisterDeviceAsync()
        clearChat()
        WelneVan.logout()
    }

    private fun handleNotificationTap() {
        fetchPushToken()

        // Only the first tap after start or clearChat moves the device into the Refreshing state.
        // Later taps skip this.
        if (initialStart) {
            initialStart = false
            session.setState(DeviceState.Refreshing)
        }
        // With no profile set through setUserProfile, the tap is not forwarded to the SDK.
        pendingNotification?.let { WelneVan.onPushNotificationSelected(it) }
    }

    private fun logUnhandledEvent(events: CirrusDataEvents) {
        Logger.info("Unhandled CirrusDataEvent: $events")
    }

    private fun logVideoSessionData(map: Map<String, String>) {
        NewRelicReporter.recordCustomEvent("VideoMobile", "video_session_data", map)
    }

    private fun logVideoSessionError(e: Exception, errorMap: Map<String, String>) {
        val newRelic = NewRelicReporter
        newRelic.recordHandledException(e, errorMap)
        // Errors are recorded twice: once as a handled exception and once under the same custom
        // event as successful session data.
        newRelic.recordCustomEvent("VideoMobile", "video_session_data", errorMap)
    }
}
