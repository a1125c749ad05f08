/*
 * Holds the app-wide session as a singleton. The passcode storage and the session API are injected
 * through setStorage and setSessionApi, and calls that reach them return null or false, or do
 * nothing, while they are unset. A timedOut flag is set by an idle timer started on pause and
 * cleared by a successful passcode check, and it drives the lock decision. State changes and debug
 * events are pushed to Rx subjects, which observers reach through getState and getEvents.
 */
package com.welnevan.android.auth.model.authentication

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.api.SessionApi
import app.core.AuthSession
import session.UserAgentProvider
import devicestate.DebugAccessTokenChanged
import devicestate.DebugCertAutoRecoveryChanged
import devicestate.DebugEvent
import devicestate.DebugInvalidateBakedInCertsChanged
import devicestate.DebugEnvironmentChanged
import devicestate.DebugEphemeralAdded
import devicestate.DebugSecretChanged
import devicestate.DeviceState
import app.ext.subscribeIoObserveMain
import app.lockout.LockoutTimer
import logging.Logger
import com.welnevan.android.auth.model.pojo.oauth.SdkAccessToken
import com.welnevan.android.session.PasscodeHandler
import com.welnevan.android.session.SessionTokenFactory
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.joda.time.DateTime
import kotlin.coroutines.CoroutineContext

object AppSession: AuthSession, LifecycleObserver, CoroutineScope {

	//storage
	private var storage            : PasscodeHandler? = null
	private var sessionApi         : SessionApi?      = null
	private var expiration         : DateTime?        = null

	//state
	private var locked: Boolean    = false
	private val job                = Job()
	private val tokenStore         = SessionTokenFactory()
	private val idleTimer          = LockoutTimer()
	private var accessToken        = ""
	/**
	 * Starts true, so isLoggedIn reports that the app must stay locked until a passcode check
	 * succeeds and calls setLoggedIn(false).
	 */
	private var timedOut           = true
	private val identity           = UserAgentProvider(null)

	/**
	 * The BehaviorSubject replays the latest state to each new subscriber, while the event subject
	 * below delivers only events emitted after subscription.
	 */
	private val stateSubject: BehaviorSubject<DeviceState> = BehaviorSubject.create()
	private val actionSubject : PublishSubject<DebugEvent> = PublishSubject.create()

	private fun storeSecret(secret: String) {
		sessionApi?.storeSecret(secret)
	}

	/**
	 * Wipes stored data, the in-memory token, the expiration and any pending idle timer, but
	 * leaves timedOut unchanged.
	 */
	private fun clearSession() {
		storage?.clear2()
		accessToken = ""
		setExpiration(null)
		idleTimer.cancelTimer()
	}

	/**
	 * Both passcode callbacks clear timedOut on success, and a failed check leaves the lock state
	 * as it was.
	 */
	private val onPasscodeVerified = { success : Boolean ->
		if (success) {
			setLoggedIn(false)
		}
	}

	private fun lockSession() {
		setState(DeviceState.Connecting)
		clearSession()
	}

	private val onPasscodeUpdated = { success : Boolean ->
		if (success) {
			setLoggedIn(false)
		}
	}

	private fun storeExpiration(time: DateTime) {
		setExpiration(time)
		storage?.storeEncrypted("sdk-authData-expires", expiration.toString())
	}

	private fun storeAccessToken(token: String) {
		accessToken = token
		storage?.storeEncrypted("sdk_access_token", token)
	}

	override fun getRefreshToken():String {
		return accessToken
	}

	override fun validateCode(passcode:String):Observable<Boolean> {
		// With no storage attached this emits false and never runs the callback, so the lock state
		// cannot change.
		return  (storage?.setPasscode(passcode)?.doOnNext(onPasscodeUpdated) ?: Observable.just(false))
	}

	override fun validateToken(passcode:String):Observable<Boolean> {
		return storage?.verifyPasscode(passcode)?.doOnNext(onPasscodeVerified) ?: Observable.just(false)
	}

	override fun getUserId():String? {
		return sessionApi?.getUserId()
	}

	/**
	 * Changes only the in-memory token, whereas storeAccessToken also persists it.
	 */
	override fun setRefreshToken(token:String) {
		accessToken = token
	}

	/**
	 * Exactly one branch runs per event, and then every event, handled or not, is republished to
	 * getEvents subscribers.
	 */
	override fun setAuthEvent(action:DebugEvent) {
		if(action == DebugEvent.DebugEventIdle) {
			lockSession()
		}
		else if(action is DebugAccessTokenChanged) {
			storeToken(action.token)
		}
		else if(action is DebugSecretChanged) {
			storeSecret(action.secret)
		}
		else if(action is DebugInvalidateBakedInCertsChanged) {
			setPasscodeEnabled(action.enabled)
		}
		else if(action is DebugCertAutoRecoveryChanged) {
			setAutoLockEnabled(action.enabled)
		}
		else if(action is DebugEnvironmentChanged) {
			sessionApi?.setUserId(action.environment)
		}
		else if(action is DebugEphemeralAdded) {
			sessionApi?.addScope(action.environment)
		}
		actionSubject.onNext(action)
	}

	override fun setExpiration(time:DateTime?) {
		expiration = time
	}

	// true while the app has to stay locked (no passcode yet or timed out)
	override fun isLoggedIn():Boolean {
		return if(!isSessionValid()){
			Logger.debug("Locked: passcode not set.")
			true
		} else if (isTimedOut()) {
			Logger.debug("Timeout limit reached!")
			true
		}else {
			false
		}
	}

	override fun isSessionValid():Boolean {
		return storage?.hasAuthData ?: false
	}

	override fun getUsername():String {
		return tokenStore.createDefaultToken()
	}

	override fun isBiometricEnabled():Boolean {
		// True when a token is held in memory or storage reports one, so with no storage and a
		// blank token the result is false.
		return !getRefreshToken().isBlank() || storage?.hasAccessToken ?: false
	}

	override fun getDeviceId():String {
		return identity.userAgent
	}

	fun setSessionApi(api: SessionApi?) {
		sessionApi = api
	}

	override fun getScopes():Set<String>? {
		return sessionApi?.getScopes()
	}

	override fun isTimedOut():Boolean {
		return timedOut
	}

	fun setStorage(handler: PasscodeHandler?) {
		storage = handler
	}

	override fun setLoggedIn(value:Boolean) {
		timedOut = value
	}

	override fun getState():Observable<DeviceState> {
		return stateSubject.subscribeIoObserveMain()
	}

	override fun setAccessToken(token:SdkAccessToken) {
		storeAccessToken(token.accessToken)
		// The expiry is 1209000 seconds after now, which is 600 seconds short of 14 days, and it
		// is persisted next to the token.
		val time = DateTime.now().plusSeconds(1209000)
		storeExpiration(time)
	}

	override fun setState(state:DeviceState) {
		stateSubject.onNext(state)
	}

	override fun getEvents():Observable<DebugEvent> {
		return actionSubject.subscribeIoObserveMain()
	}

	override fun isOffline():Boolean? {
		return sessionApi?.isOffline()
	}

	//lifecycle
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	fun onApplicationPaused() {
		Logger.debug("WelneVanApplication.onPaused()")
		// If the app stays paused until the timer fires, timedOut becomes true and the next resume
		// can lock.
		idleTimer.startTimer {
			setLoggedIn(true)
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onApplicationResumed() {
		Logger.debug("WelneVanApplication.onResumed()")
		// The timeout is checked before the timer is cancelled, so a timeout that already fired
		// still locks the app. Signed out there is nothing to lock: sign-in is showing.
		if (isTimedOut() && isBiometricEnabled()) {
			Logger.debug("Locking app...")
			setState(DeviceState.Disconnected)
		}
		idleTimer.cancelTimer()
	}

	override fun isPinSet():Boolean? {
		return sessionApi?.isPinSet()
	}

	override fun getExpiration(): DateTime? {
		return expiration
	}

	/**
	 * A true value also wipes the session through lockSession before the Rooted state carries the
	 * flag to observers, while false only records it.
	 */
	override fun setBiometricEnabled(value: Boolean) {
		locked = value

		if(locked) {
			lockSession()
		}

		setState(DeviceState.Rooted(value))
	}

	override fun isLocked(): Boolean {
		return locked
	}

	/**
	 * Coroutines launched from this object run on the Default dispatcher under one shared Job.
	 */
	override val coroutineContext: CoroutineContext
		get() = job + Dispatchers.Default

	private fun storeToken(token: String) {
		sessionApi?.storeToken(token)
	}

	private fun setPasscodeEnabled(enabled: Boolean) {
		sessionApi?.setPasscodeEnabled(enabled)
	}

	private fun setAutoLockEnabled(enabled: Boolean) {
		sessionApi?.setAutoLockEnabled(enabled)
	}

}
