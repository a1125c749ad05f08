/*
 * Singleton entrypoint that configures the SDK, starts its session and relays session streams to
 * host-app listeners. When the object is first created it subscribes to SdkSession's event,
 * data-event, credential-id, analytics-id and recovery-certificate streams, and forwards each
 * emission to whichever listener is set at that moment. start plants a Timber tree, initializes
 * the SDK, registers this object and the session as process lifecycle observers, restores any
 * pinned host as the auth token, logs in with the secret and returns the activity intent. Process
 * lifecycle callbacks track the foreground state that shouldShowNotification reads, and clear the
 * certificate store on destroy.
 */
package com.welnevan.androidsdk

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.jalvotro.CertificateStore
import app.jalvotro.computePin
import app.events.AppAction
import app.ext.recoveryCertificateUrl
import app.ext.toDataEvent
import debug.DebugSettingsFragment
import session.MessageCheckTree
import session.MetaData
import session.MetaDataHandler
import startup.SdkInitializer
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Entrypoint for the SDK.
 *
 * This class is used to start the SDK, track its lifecycle, and enable/disable various features
 * e.g logging, localization.
 *
 * Below is a sample usage.
 *
 * Java
 * ```java
 *         WelneVan.INSTANCE.setListener(CirrusConfigurator.CirrusListener);
 *         WelneVan.INSTANCE.setIntent(WelneVan.INSTANCE.start(this, "secret"));
 *         startActivity(WelneVan.INSTANCE.getIntent());
 * ```
 *
 * Kotlin
 * ```kotlin
 *        WelneVan.listener = WelneVanConfigurator
 *        WelneVan.start(this@Activity, "secret")
 * ```
 */
@Keep
object WelneVan : LifecycleObserver {
	/**
	 * Of these flags, only enableDebugLogging is read in this object, by start.
	 */
	var enableSettings = false
	var enableDebugFragmentInSettings = false
	var enableLocalization = false
	var enableDependentProfiles = false
	var enableUserLogOut = false
	var enableAccountDeletion = false
	var enableDebugLogging = false
	var credentialIdListener: CredentialIdListener? = null
	var analyticsTrackerIdListener: AnalyticsTrackerIdListener? = null
	var userAgentPrefix: String = ""
	var listener: CirrusListener? = null

	/**
	 * Set a listener to receive data events, including errors that occur in the video session.
	 * */
	var cirrusDataEventListener: CirrusDataEventListener? = null

	/**
	 * Exposes the SDK entrypoint intent. Available after [WelneVan.start] has been called.
	 */
	var intent: Intent? = null

	/**
	 * Set in start and nulled on ON_DESTROY; while it is null, the recovery-certificate subscriber
	 * skips pinning but still sets the token and reconnects.
	 */
	internal var sharedPreferences: CertificateStore? = null

	private val session = SdkSession
	/**
	 * Holds the five subscriptions made in subscribe.
	 */
	private val disposables = mutableListOf<Disposable>()
	/**
	 * Stays false until the first ON_START, so before that shouldShowNotification treats the app
	 * as backgrounded.
	 */
	private var isForegrounded: Boolean = false

	private fun subscribe() {
		disposables.add(
			session.observeEvents().subscribe {
				dispatchEvent(it)
			}
		)

		disposables.add(
			session.getDataEvents().subscribe {
				dispatchVideoError(it)
			}
		)

		disposables.add(
			session.getCredentialIds().subscribe {
				dispatchCredentialId(it)
			}
		)

		disposables.add(
			session.getAnalyticsIds().subscribe {
				dispatchAnalyticsTrackerId(it)
			}
		)

		// For each recovery certificate, the certificate is pinned, its pin becomes the auth
		// token, and a reconnect carrying that same pin is dispatched.
		disposables.add(
			session.observeActions().ofType(AppAction.SaveRecoveryCertificate::class.java).subscribe {
				sharedPreferences?.pinCertificate(it.cert)
				session.setAuthToken(it.cert.computePin())
				session.dispatchAction(AppAction.ReconnectWithRecoveryCertificate(it.cert.computePin()))
			}
		)
	}

	/**
	 * Runs on first access to the object, so listeners assigned later still get later emissions,
	 * because each dispatch reads the listener property at call time.
	 */
	init {
		subscribe()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	private fun destroy() {
		sharedPreferences = null
		// The store is dropped before Back is sent, so a later recovery certificate is not pinned
		// until start runs again.
		session.dispatchAction(AppAction.Back)

	}

	private fun dispatchAnalyticsTrackerId(id: String) {
		analyticsTrackerIdListener?.onAnalyticsTrackerIdReady(id)
	}


	private fun dispatchCredentialId(id: String) {
		credentialIdListener?.onCredentialIdReady(id)
	}

	/**
	 * Each session event goes to listener unchanged and to cirrusDataEventListener after
	 * toDataEvent; a null listener is skipped.
	 */
	private fun dispatchEvent(events: CirrusEvents) {
		listener?.onEvent(events)

		cirrusDataEventListener?.onDataEvent(events.toDataEvent())
	}

	private fun dispatchVideoError(events: CirrusDataEvents) {
		cirrusDataEventListener?.onDataEvent(events)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	private fun onAppBackgrounded() {
		isForegrounded = false
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	private fun onAppForegrounded() {
		isForegrounded = true
	}

	/**
	 * Provides an in-memory list of all channels.
	 *
	 * @return a list of all loaded streams
	 */
	fun channels() = session.getStreamPairs()

	fun debugFragment(): Fragment = DebugSettingsFragment()

	internal fun getErrorView(error: CirrusEvents): View? {
		return listener?.viewForError(error)
	}

	internal fun getErrorView(error: CirrusDataEvents): View? {
		return cirrusDataEventListener?.viewForError(error)
	}

	fun logout() = session.dispatchAction(AppAction.LogOut())

	/**
	 * Reloads the profile and the customer's settings, e.g. after the profile's language changed.
	 */
	fun refreshSession() {
		// The profile fetch is dispatched before Resume, and SessionRefreshed is posted only after
		// both.
		session.dispatchAction(AppAction.FetchProfile())
		session.dispatchAction(AppAction.Resume)
		session.postDataEvent(CirrusDataEvents.SessionRefreshed)
	}

	fun navigateToChannel(id: String) {
		session.dispatchAction(AppAction.LoadChannel(id))
	}

	/**
	 * Hands the metadata to a new MetaDataHandler, then returns the shouldShowNotification verdict
	 * for the same metadata.
	 */
	fun onPushNotificationSelected(metaData: MetaData): Boolean {
		MetaDataHandler(session).dispatch(metaData)
		return shouldShowNotification(metaData)
	}

	fun sendCirrusAction(action: CirrusActions) {
		// Only FINISH_ACTIVITY has an effect, navigating home; every other action is ignored.
		when (action) {
			CirrusActions.FINISH_ACTIVITY -> session.dispatchAction(AppAction.Navigation.Home)
			else -> {}
		}
	}

	fun setPushToken(pushToken: String = "") {
		// Blank or whitespace-only tokens are ignored.
		if (!pushToken.isBlank()) session.setRecoveryToken(pushToken)
	}

	fun setSessionToken(token: String) {
		session.loginWithJwt(token)
	}

	/**
	 * Needs a non-empty id and type; then shows when backgrounded, or when foregrounded and the id
	 * differs from the base URL. Example: id "a", type "b", foregrounded, base URL "a" gives
	 * false.
	 */
	fun shouldShowNotification(metaData: MetaData): Boolean =
		metaData.getId().isNotEmpty() && metaData.getType().isNotEmpty() && (!isForegrounded || metaData.getId() != session.getBaseUrl())

	fun shouldShowNotification(streamId: String, event: String) =
		shouldShowNotification(StreamEventMetaData(streamId, event))

	fun start(context: Context, secret: String): Intent {
		// Logging
		if (enableDebugLogging && Timber.treeCount == 0) {
			Timber.plant(Timber.DebugTree())
		} else {
			Timber.plant(MessageCheckTree())
		}

		// Initialize SDK
		SdkInitializer.initialize(context)

		// Add SDK lifecycle observer
		ProcessLifecycleOwner.get().lifecycle.addObserver(this)
		// Registering the session too gives it the same process lifecycle events as this object.
		ProcessLifecycleOwner.get().lifecycle.addObserver(session)
		sharedPreferences = SdkCertSharedPrefs(context)
		// A non-empty pinned host saved earlier is restored as the auth token before login.
		if (sharedPreferences?.getPinnedHost()?.isNotEmpty() == true) {
			session.setAuthToken(sharedPreferences!!.getPinnedHost())
		}

		session.setDeviceNameValue(context.applicationInfo.packageName)
		// Copies the recovery certificate URL from resources into a top-level property.
		recoveryCertificateUrl = context.getString(R.string.recovery_certificate_url)

		// Login
		session.loginWithSecret(secret)

		// Launch Activity
		WelneVan.intent = Intent(context, com.welnevan.androidsdk.CirrusActivity::class.java)
		// The same intent stays readable through the intent property after this returns.
		return intent!!
	}

	const val NOTIFICATION_KEY_EVENT_TYPE = "event"
	const val NOTIFICATION_KEY_STREAM_ID = "stream_id"
}
