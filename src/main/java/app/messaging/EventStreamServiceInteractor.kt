/*
 * Connects chat operations to the REST API and turns the results into session state and stream
 * events. Each call that subscribes on its own builds its request from Session2 values. The most
 * common one is baseUrl, which is passed as the stream id path segment. Each such call subscribes
 * through subscribeComputationObserveMain and passes the Disposable to addIfNotNull on the shared
 * disposables list. Successes update session.streamData or the session's stream and encounter.
 * Failures go through reportError, which logs and maps the throwable to a session event, and
 * failed sends also dispatch SendFailed. When api is null no request is made.
 */
package app.messaging

import app.chat.AttachmentBuilder
import app.chat.MessageParts
import app.events.AppAction
import app.events.MessagingEvent
import app.ext.addIfNotNull
import app.ext.parseErrorBody
import app.ext.subscribeComputationObserveMain
import logging.Logger
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.MessageParticipant
import com.welnevan.androidsdk.data.PlanOutOfServiceHoursError
import com.welnevan.androidsdk.data.SendMessageFailureReason
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.VideoSession
import com.welnevan.androidsdk.session.SdkSession
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import session.Session2
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Every constructor argument has a default, so the no-argument form uses SdkSession, a new API
 * from ApiClient, a new list and MessageParts.
 */
class EventStreamServiceInteractor(
        private val session: Session2 = SdkSession,
        private var api: @JvmSuppressWildcards SdkApi? = ApiClient.createApi(),
        private val disposables: ArrayList<Disposable> = ArrayList(),
        private val messageRequestParams: AttachmentBuilder = MessageParts
) : ChatApi {
    /**
     * Set only by clearMessages, which starts a new page request only while this is null or
     * disposed, so that at most one such request runs at a time.
     */
    private var activeSubscription: Disposable? = null

    /**
     * The placeholder sent and later swapped for the server copy by id. Its sender is an empty
     * MessageParticipant.
     */
    private fun createTempMessage(content: String): Message =
            Message(body = content, sender = MessageParticipant())

    /**
     * Maps the HTTP status to an event. For example, 403 gives an authentication error, 500 a
     * connection error, and 400 or any 3xx status falls to the unknown error.
     */
    private fun Session2.handleHttpError(e: HttpException) {
        val code = e.code()
        when (code) {
            in 401..404 -> postEvent(CirrusEvents.AUTHENTICATION_ERROR)
            in 405..599 -> postEvent(CirrusEvents.CONNECTION_ERROR)
            else -> postEvent(CirrusEvents.UNKNOWN_ERROR)
        }
    }

    /**
     * Logs under the label first, then reports. A certificate peer failure pauses the app through
     * dispatchAction instead of posting an error event.
     */
    private fun reportError(label: String, throwable: Throwable, session: Session2) {
        Logger.error(throwable, "$label: ${throwable.message}")

        when (throwable) {
            is HttpException -> session.handleHttpError(throwable)
            is SSLPeerUnverifiedException -> session.dispatchAction(AppAction.Pause)
            else -> session.postEvent(CirrusEvents.UNKNOWN_ERROR)
        }
    }

    /**
     * Only status 422 is read as an out-of-service-hours failure. Its first error message, which
     * may be null, is attached to SendFailed, and the error is not passed to reportError. Any
     * other status or throwable is handled as unknown.
     */
    private fun handleSendError(message: Message, throwable: Throwable) {
        if (throwable is HttpException) {
            if (throwable.code() == 422) {
                val error = throwable.response().parseErrorBody(PlanOutOfServiceHoursError::class)
                val errorMessage = error?.errors?.firstOrNull()?.errorMessage

                session.dispatchStreamEvent(MessagingEvent.SendFailed(message, SendMessageFailureReason.PLAN_OUT_OF_SERVICE_HOURS, errorMessage))
            } else {
                handleUnknownSendError(message, throwable)
            }
        } else {
            handleUnknownSendError(message, throwable)
        }
    }

    /**
     * Reports through reportError and also tells the stream that this message failed, so a send
     * error produces both events.
     */
    private fun handleUnknownSendError(message: Message, throwable: Throwable) {
        reportError("FailedSend", throwable, session)
        session.dispatchStreamEvent(MessagingEvent.SendFailed(message, SendMessageFailureReason.UNKNOWN))
    }

    /**
     * Swaps the temporary message for the one the server returned, matched by the temporary id,
     * and ends the upload-progress state.
     */
    private fun Session2.onMessageSent(tempMessage: Message, message: Message) {
        streamData.replaceMessage(tempMessage.id, message)
        dispatchStreamEvent(MessagingEvent.UploadProgress(false))
    }

    /**
     * A body that is blank, for example a single space, with no attachment fails as EMPTY before
     * any request is made. With a null baseUrl nothing is sent and no event is dispatched.
     */
    private fun Session2.sendMessageObject(tempMessage: Message) {
        if (tempMessage.body.isBlank() && !tempMessage.hasAttachmentToSend()) {
            dispatchStreamEvent(MessagingEvent.SendFailed(tempMessage, SendMessageFailureReason.EMPTY))
            return
        }

        if (baseUrl != null) {
            val partMap = messageRequestParams.buildAttachmentParts(tempMessage)
            val subscription = api?.postMessage(this.baseUrl!!, partMap)
                    ?.subscribeComputationObserveMain()
                    ?.subscribe({ message ->
                        onMessageSent(tempMessage, message)
                    }, { throwable ->
                        handleSendError(tempMessage, throwable)
                    })

            disposables.addIfNotNull(subscription)
        }
    }

    /**
     * Public entry point that runs the Session2 extension against this interactor's session.
     */
    fun sendMessageObject(message: Message) {
        session.sendMessageObject(message)
    }

    /**
     * An empty encounterId makes no request. A successful exit is only logged, and any error goes
     * through reportError.
     */
    override fun leaveStream(encounterId: String) {
        session.apply {
            if (encounterId.isNotEmpty()) {
                val subscription =
                        api?.exitEncounterQueue(encounterId)
                                ?.subscribeComputationObserveMain()
                                ?.subscribe({ Logger.info("Queue exit success") }, { throwable ->
                                    reportError("Encounter queue exit error", throwable, session)
                                })

                disposables.addIfNotNull(subscription)
            }
        }
    }

    /**
     * Unlike fetchAndUpdateActiveStream, this leaves subscribing and error handling to the caller
     * and does not touch the session.
     */
    override fun getStream(streamId: String): Observable<Stream>? {
        return api?.getStream(streamId)
                ?.subscribeComputationObserveMain()
    }

    /**
     * An empty stream id returns an empty Observable with no request. Otherwise the request posts
     * an empty map body, and errors are reported but still reach the subscriber.
     */
    override fun getVideoSession(streamId: String): Observable<VideoSession>? {
        return if (streamId.isNotEmpty()) {
            api?.createVideoSession(HashMap(), streamId)?.subscribeComputationObserveMain()?.doOnError { e ->
                reportError("VideoSession", e, session)
            }
        } else {
            Observable.empty()
        }
    }

    override fun fetchAndUpdateEncounterForActiveStream(encounterId: String) {
        val subscription = api
                ?.getEncounter(encounterId)
                ?.subscribeComputationObserveMain()
                ?.subscribe({ encounter ->
                    Logger.info("Encounter: $encounter")
                    // A null encounter dispatches the encounterNotFound string resource as a
                    // generic error instead of updating the session.
                    if (encounter != null) {
                        session.setEncounter(encounter)
                    } else {
                        session.dispatchStreamEvent(MessagingEvent.MessagingError.GenericError(StringIds.encounterNotFound))
                    }
                }, { e ->
                    reportError("EventStreamServiceInteractor.fetchAndUpdateEncounterForActiveStream()", e, session)
                })

        disposables.addIfNotNull(subscription)
    }

    /**
     * Does nothing unless both baseUrl and a non-empty json are present. Otherwise it posts three
     * multipart parts, with the json as the first part, and uses a single-space placeholder as the
     * message to replace on success.
     */
    override fun deleteMessage(json: String?) {
        session.apply {
            if (baseUrl != null) {
                if (json != null && json.isNotEmpty()) {
                    val image = messageRequestParams.createPart(json)
                    val stamps = messageRequestParams.createEmptyPart()
                    val preview = messageRequestParams.createPreviewPart()
                    val tempMessage = createTempMessage(" ")

                    val subscription = api?.postMessageWithAttachments(this.baseUrl!!, image, stamps, preview)
                            ?.subscribeComputationObserveMain()
                            ?.subscribe({ message ->
                                onMessageSent(tempMessage, message)
                            }, { throwable ->
                                handleSendError(tempMessage, throwable)
                            })

                    disposables.addIfNotNull(subscription)
                }
            }
        }
    }

    override fun saveMessage(tempMessage: Message) {
        session.sendMessageObject(tempMessage)
    }

    /**
     * The doOnNext upsert writes each fetched message into streamData before the subscriber
     * receives it. Errors are reported and then passed on downstream.
     */
    override fun getMessage(messageId: String): Observable<Message>? {
        return api?.getMessage(messageId)?.subscribeComputationObserveMain()?.doOnNext { message ->
            session.streamData.upsertMessage(message)
        }?.doOnError { e ->
            reportError("SingleStreamEvent", e, session)
        }
    }

    /**
     * Requests up to 25 messages, using streamData.getFirstId() as the max_id cursor. A call made
     * while an earlier request is still active is ignored.
     */
    override fun clearMessages() {
        session.apply {
            if (!baseUrl.isNullOrBlank()) {
                if (activeSubscription?.isDisposed == true || activeSubscription == null) {
                    val subscription = api?.getStreamMessages(this.baseUrl!!, streamData.getFirstId(), 25)
                            ?.subscribeComputationObserveMain()
                            ?.subscribe({ response ->
                                streamData.addNewMessages(response.events)
                                // If links or next is null, toString() yields the text "null", and
                                // that text becomes the source.
                                streamData.setSource(response.links?.next.toString())
                                // Once a page arrives, the request removes its own Disposable from
                                // the list and disposes it, which lets the next call through the
                                // guard.
                                disposables.remove(activeSubscription)
                                activeSubscription?.dispose()
                            }, { e ->
                                reportError("MoreStreamEvents", e, session)
                            })
                    // Recorded after subscribe returns, so the guard above sees this request as
                    // active.
                    activeSubscription = subscription
                    disposables.addIfNotNull(subscription)
                }
            }
        }
    }

    /**
     * An empty name returns an empty Observable without a request. Errors are reported and still
     * propagate.
     */
    override fun getAssessment(assessmentName: String): Observable<Assessment>? {
        return if (assessmentName.isNotEmpty()) {
            api?.getAssessment(assessmentName)?.subscribeComputationObserveMain()?.doOnError { e ->
                reportError("Assessment", e, session)
            }
        } else {
            Observable.empty()
        }
    }

    /**
     * A stream that arrives as null dispatches the streamNotFound resource instead of calling
     * setStream.
     */
    override fun fetchAndUpdateActiveStream(streamId: String) {
        val subscription = api
                ?.getStream(streamId)
                ?.subscribeComputationObserveMain()
                ?.subscribe({ stream ->
                    if (stream != null) {
                        Logger.info("Active Stream: $stream")
                        session.setStream(stream)
                    } else {
                        session.dispatchStreamEvent(MessagingEvent.MessagingError.GenericError(StringIds.streamNotFound))
                    }
                }, { e ->
                    reportError("EventStreamServiceInteractor.fetchAndUpdateActiveStream()", e, session)
                })

        disposables.addIfNotNull(subscription)
    }

    /**
     * Loads the newest page of 25 with no cursor, showing Loading(true) first. A successful empty
     * page dispatches ResetEvent instead of adding messages.
     */
    override fun closeChat() {
        session.apply {
            if (!baseUrl.isNullOrBlank()) {
                dispatchStreamEvent(MessagingEvent.Loading(true))

                val subscription = api
                        ?.getStreamMessages(this.baseUrl!!, null, 25)
                        ?.subscribeComputationObserveMain()
                        ?.subscribe({ streamResponse ->
                            val events = streamResponse.events
                            if (events.isNotEmpty()) {
                                streamData.addNewMessages(events)
                                streamData.setSource(streamResponse.links?.next.toString())
                            } else {
                                dispatchStreamEvent(MessagingEvent.ResetEvent)
                            }
                        }, { e ->
                            dispatchStreamEvent(MessagingEvent.ResetEvent)
                            // A failed load resets the stream as well as reporting the error. The
                            // completion callback below does not run after an error.
                            reportError("StreamEvents", e, session)
                        }, {
                            // Runs only when the request completes without error, ending the
                            // loading state set before the call.
                            dispatchStreamEvent(MessagingEvent.Loading(false))
                        })

                disposables.addIfNotNull(subscription)
            }
        }
    }

    /**
     * Wraps the raw text in a temporary message, so blank text ends as an EMPTY send failure.
     */
    override fun sendMessage(body: String) {
        sendMessageObject(createTempMessage(body))
    }
}
