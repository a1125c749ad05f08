/*
 * Wraps SdkApi calls for push-device registration, session and device deletion, and loading the
 * stream, customer and profile. Each method subscribes through subscribeComputationObserveMain and
 * adds the subscription to one CompositeDisposable. On success it writes the result into the
 * session or runs a callback. Failures of the delete and load calls go through handleError, which
 * logs them and turns them into session events, while registration failures are only logged. When
 * api is null, no request is made.
 */
package app.messaging

import app.events.MessagingEvent
import app.events.ProfileState
import app.ext.plusAssign
import app.ext.subscribeComputationObserveMain
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.session.SdkSession
import io.reactivex.disposables.CompositeDisposable
import logging.Logger
import com.welnevan.androidsdk.R.string as StringIds
import retrofit2.HttpException
import session.Session2

/**
 * The api defaults to ApiClient.createApi(), which is itself null if building Retrofit failed.
 */
class SessionRepository(
    private val session: Session2 = SdkSession,
    var api: SdkApi? = ApiClient.createApi()
) {

    private val disposables = CompositeDisposable()

    /**
     * The range is inclusive, so 401, 403 and 404 become AUTHENTICATION_ERROR, while 400 or 500
     * become CONNECTION_ERROR.
     */
    private fun handleHttpError(e: HttpException) {
        when (e.code()) {
            in 401..404 -> session.postEvent(CirrusEvents.AUTHENTICATION_ERROR)
            else -> session.postEvent(CirrusEvents.CONNECTION_ERROR)
        }
    }

    /**
     * Every error is logged first. Anything that is not an HttpException, such as an IOException,
     * posts UNKNOWN_ERROR.
     */
    private fun handleError(e: Throwable) {
        Logger.error(e)
        when (e) {
            is HttpException -> handleHttpError(e)
            else -> session.postEvent(CirrusEvents.UNKNOWN_ERROR)
        }
    }

    fun registerPushDevice(token: String) {
        // A blank token, including one made only of whitespace, returns before any request is
        // made.
        when (token.isBlank()) {
            true -> return
            false -> {
                disposables += api?.registerDevice(token)
                    ?.subscribeComputationObserveMain()
                    ?.subscribe(
                        {
                            Logger.debug("Registered push device: $token")
                        },
                        {
                            // Failures here are logged by status code and never reach handleError,
                            // so no session event is posted for them.
                            when (it) {
                                is HttpException -> when (val code = it.code()) {
                                    403 -> Logger.warn("$code: You are not allowed to register this device. $it")
                                    404 -> Logger.warn("$code: Invalid Push token. $it")
                                    else -> Logger.warn("$code: Error registering push device. $it")
                                }
                                else -> Logger.warn("An unknown error occurred while registering the push device. $it")
                            }
                        }
                    )
            }
        }
    }

    fun deleteAllPushDevices(callback: (() -> Unit)?) {
        // The callback runs only on success; on failure it is skipped, and handleError posts an
        // event instead.
        disposables += api?.deleteSession()
            ?.subscribeComputationObserveMain()
            ?.subscribe(
                {
                    callback?.invoke()
                },
                {
                    handleError(it)
                }
            )
    }

    fun deletePushDevice(token: String, callback: (() -> Unit)?) {
        disposables += api?.deleteDevice(token)
            ?.subscribeComputationObserveMain()
            ?.subscribe(
                {
                    Logger.debug("Deleted push device: $token")
                    callback?.invoke()
                },
                {
                    handleError(it)
                }
            )
    }

    fun loadStream(streamId: String) {
        disposables += api?.getStream(streamId)
            ?.subscribeComputationObserveMain()
            ?.subscribe(
                {
                    // A null stream is reported to stream listeners as a streamUnavailable error
                    // rather than stored; otherwise it replaces session.stream.
                    when (it) {
                        null -> {
                            session.dispatchStreamEvent(
                                MessagingEvent.MessagingError.GenericError(StringIds.streamUnavailable)
                            )
                        }
                        else -> {
                            Logger.debug("Active Stream: $it")

                            session.stream = it
                        }
                    }
                },
                {
                    handleError(it)
                }
            )
    }

    fun loadCustomer() {
        disposables += api?.getCustomer()
            ?.subscribeComputationObserveMain()
            ?.subscribe(
                {
                    // A null customer becomes a customerUnavailable profile notification instead
                    // of an error event, and session.customer is left unchanged.
                    when (it) {
                        null -> {
                            session.postNotification(
                                ProfileState.ProfileError.GenericError(StringIds.customerUnavailable)
                            )
                        }
                        else -> {
                            Logger.debug("Customer: $it")
                            session.customer = it
                        }
                    }
                },
                {
                    handleError(it)
                }
            )
    }

    fun loadProfile(isLoggedIn: Boolean?) {
        disposables += api?.getProfile()
            ?.subscribeComputationObserveMain()
            ?.subscribe(
                {
                    when (it) {
                        null -> {
                            session.postNotification(
                                ProfileState.ProfileError.GenericError(StringIds.profileUnavailable)
                            )
                        }
                        else -> {
                            Logger.debug("Profile: $it")
                            // isLoggedIn is passed through unchanged, including null, to the
                            // session along with the profile.
                            session.setUserProfile(it, isLoggedIn)
                        }
                    }
                },
                {
                    handleError(it)
                }
            )
    }

}
