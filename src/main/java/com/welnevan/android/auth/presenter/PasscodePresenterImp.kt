/*
 * Drives a four-digit passcode screen as a state machine over PIN entries from the view, mapping
 * each entry to a Route. With a valid session, a full PIN is checked through validateToken.
 * Without one, the first full PIN is held in enteredPin, and a second matching PIN is saved
 * through validateCode. Wrong confirmations and failed unlocks are counted separately, and either
 * count reaching LOCK_ATTEMPTS routes to MaxAttempts. The imported aliases rename NamedRoute
 * values, and the code below uses those aliases.
 */
package com.welnevan.android.auth.presenter

import com.welnevan.android.auth.model.authentication.AppSession
import app.presenter.PresenterView
import auth.Route
import auth.Route.NamedRoute.Inbox as MaxAttempts
import auth.Route.NamedRoute.Login as IncorrectPin
import auth.Route.NamedRoute.Logout as EncryptionError
import auth.Route.NamedRoute.Onboarding as InvalidPin
import auth.Route.NamedRoute.Profile as MismatchedPins
import auth.Route.NamedRoute.Stream as NeedsReentry
import auth.Route.Stream1 as Success
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.core.AuthSession
import devicestate.DebugEvent
import app.passcode.PinEnteredSource

class PasscodePresenterImp constructor(
    private val userSession: AuthSession = AppSession,
    private val mvpView: PinEnteredSource
) : PresenterView {

    companion object {
        const val PIN_LENGTH = 4
        const val LOCK_ATTEMPTS = 3
    }

    /**
     * failedUnlocks counts rejected unlocks of an existing passcode, wrongPinCount counts
     * confirmations that did not match, and enteredPin holds the first PIN of a new passcode, left
     * empty when none is pending.
     */
    private var failedUnlocks = 0
    private var wrongPinCount = 0
    private var enteredPin = ""

    override fun resume() {
        if (!userSession.isBiometricEnabled) {
            userSession.setAuthEvent(DebugEvent.DebugEventIdle)
        }
    }

    override fun observeEvents(): Observable<Route> {
        // Branches are tested in order, so a locked session takes precedence over everything else,
        // and a short PIN only reports its length; three digits, for example, give CodedRoute(3).
        return mvpView.getPinEnteredStream().flatMap { pin ->
            when {
                isRooted() -> Observable.just<Route.NamedRoute>(Route.NamedRoute.Help)
                (pin.pin.length < PIN_LENGTH) -> Observable.just<Route.CodedRoute>(
                    Route.CodedRoute(
                        pin.pin.length
                    )
                )
                userSession.isSessionValid -> unlockWithPasscode(pin.pin)
                // CodedRoute(PIN_LENGTH) is emitted ahead of the outcome, so the view sees a full
                // entry before the route that follows it.
                enteredPin.isEmpty() -> checkEnteredPin(pin.pin).startWith(Route.CodedRoute(PIN_LENGTH))
                // Reached only when a first PIN is pending: a match saves it, and anything else
                // counts as a wrong entry.
                checkConfirmedPin(pin.pin) -> savePasscode()
                else -> commitFailure()
            }
        }
    }

    private fun commitFailure(): Observable<Route> {
        wrongPinCount++
        return checkAttemptLimit()
    }

    /**
     * Each counter is compared with LOCK_ATTEMPTS; after the third mismatch, for example,
     * wrongPinCount is 3 and MaxAttempts is returned. A mismatch below the limit clears
     * enteredPin, so entry of the new passcode starts over.
     */
    private fun checkAttemptLimit(): Observable<Route> {
        return when {
            isLockedByWrongEntry() -> Observable.just<Route>(MaxAttempts)
            isLockedByFailedUnlock() -> Observable.just<Route>(MaxAttempts)
            enteredPin.isEmpty() -> Observable.just<Route>(IncorrectPin)
            else -> {
                enteredPin = ""
                Observable.just<Route>(MismatchedPins)
            }
        }
    }

    private fun isRooted(): Boolean {
        return userSession.isLocked
    }

    private fun isLockedByWrongEntry() = wrongPinCount >= LOCK_ATTEMPTS

    private fun isLockedByFailedUnlock(): Boolean = failedUnlocks >= LOCK_ATTEMPTS


    /**
     * The check runs on the io scheduler and its results are delivered on the main thread. An
     * error from validation becomes EncryptionError instead of ending the outer PIN stream.
     */
    private fun unlockWithPasscode(pin: String): Observable<Route> {
        return userSession.validateToken(pin)
            .subscribeOn(Schedulers.io())
            .flatMap { matchFound: Boolean ->
                if (matchFound) {
                    // A correct PIN resets the counter, so the limit counts failures since the
                    // last success.
                    failedUnlocks = 0
                    Observable.just<Route>(Success)
                } else {
                    failedUnlocks++
                    checkAttemptLimit()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { EncryptionError }
            .startWith(Route.CodedRoute(PIN_LENGTH))
    }

    private fun savePasscode(): Observable<Route> {
        return userSession.validateCode(enteredPin)
            .subscribeOn(Schedulers.io())
            .flatMap { success: Boolean ->
                if (success) {
                    enteredPin = ""
                    // A new passcode starts a new count of failed unlocks.
                    failedUnlocks = 0
                    Observable.just<Route>(Success)
                } else {
                    Observable.just<Route>(EncryptionError)
                }
            }
            .startWith(Route.CodedRoute(PIN_LENGTH))
            .onErrorResumeNext(Observable.just(EncryptionError))
    }

    private fun checkEnteredPin(pin: String): Observable<Route> {
        // A pin of one repeated character or an ascending run of digits is rejected
        val sequential = pin.matches("(.)\\1*".toRegex())

        // The ascending check rebuilds a run from the first digit: for 3456, buildSequence(3)
        // gives 3456 and the PIN is rejected. A non-digit first character makes toInt throw.
        if (sequential || pin == buildSequence(pin.substring(0, 1).toInt())) {
            enteredPin = ""
            return Observable.just(InvalidPin)
        }

        enteredPin = pin
        return Observable.just(NeedsReentry)
    }

    private fun checkConfirmedPin(pin: String): Boolean {
        return (enteredPin == pin)
    }

    /**
     * Appends integers, not characters, so values past 9 add two digits: 7 gives 7, 8, 9 and 10,
     * concatenated as 78910, which no four-character PIN can equal.
     */
    private fun buildSequence(nextDigit: Int): String {
        val checkedSequence = StringBuilder()

        for (x in 0 until PIN_LENGTH) {
            checkedSequence.append(x + nextDigit)
        }

        return checkedSequence.toString()
    }
}
