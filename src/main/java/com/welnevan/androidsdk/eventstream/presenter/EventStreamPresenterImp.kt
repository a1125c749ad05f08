/*
 * Presenter for a chat event stream screen. On resume it subscribes to view events and to session
 * streams (stream data, messaging events, cirrus events, connection state and app actions) and
 * routes each one to a handler. The handlers turn the result into ChatEffect values pushed onto a
 * PublishSubject, which the view reads through observeEvents. Stream and queue data held by the
 * session decide which effects go out: the location prompt, the queue banner, the inactive-stream
 * message and whether input is editable. Network calls go through a replaceable ChatApi, and
 * profile updates go through a lazily built coroutine interactor running on a Job plus the Main
 * dispatcher. Lifecycle callbacks drive the order: init registers observers, resume resubscribes,
 * stop sets a StreamRead state, and destroy disposes subscriptions, clears stream data and cancels
 * the job.
 */
package com.welnevan.androidsdk.eventstream.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil

import app.chat.ConversationEvent
import app.chat.ChatEffect
import app.chat.TimeoutTimer
import app.chat.ToolbarState
import app.events.AppAction
import app.events.ChatState
import app.events.MessagingEvent
import app.events.StreamUpdate
import app.media.ShareImageProvider
import app.messaging.ApiClient
import app.messaging.ChatApi
import app.messaging.EventStreamServiceInteractor as EventStreamInteractor
import app.jalvotro.CertificateStore
import app.ext.buildCertificatePinner
import app.ext.disposeAll
import app.ext.getUserDisplayFirstName
import app.ext.handleError
import app.ext.isStreamForOtherUser
import app.ext.parseErrorBody
import app.ext.stripHtml
import app.ext.toDataEvent

import chat.VideoSessionView as EventStreamPresenter
import chat.ToolbarSource
import chat.ToolbarSourceImpl

import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.BasicError
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.MessageParticipant
import com.welnevan.androidsdk.data.PatientQueueStatus
import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.data.SendMessageFailureReason
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.UserType
import com.welnevan.androidsdk.data.VideoSession
import com.welnevan.androidsdk.eventstream.view.EncounterView
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.ApiResult

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.HttpException

import session.Session2 as Session

import timber.log.Timber

import kotlin.coroutines.CoroutineContext

import java.io.File
import java.util.Locale

/**
 * The disposables list holds the subscriptions that resume and destroy dispose, and loadAssessment
 * and onVideoEncounter also add to it. A null timeoutTimer or interactor is replaced by a default
 * instance. The lifecycle is registered with in init and dropped on destroy.
 */
internal class EventStreamPresenterImp(
    private val mvpView: EncounterView,
    private val session: Session = SdkSession,
    private var eventStreamServiceInteractor: ChatApi = EventStreamInteractor(session),
    private val disposables: ArrayList<Disposable> = ArrayList(),
    private val imageHandler: ShareImageProvider,
    private var lifecycle: Lifecycle?,
    timeoutTimer: TimeoutTimer? = null,
    interactor: WelneVanCoroutineServiceInteractor? = null,
    private var certificateStore: CertificateStore? = null,
) : EventStreamPresenter {

    /**
     * Holds the value that scrollToBottom obtains from imageHandler.getAuthority, and
     * startActivity reads it. A failed bitmap load clears it.
     */
    private var pendingImagePath: String? = null
    /**
     * One of the inputs to canSelectLocation. CloseEvent and a successful profile update set it to
     * true, and showTitle resets it to false so the location prompt can appear again.
     */
    private var locationSelectionDismissed = false

    /**
     * Set when getVideoSession succeeds, just before mvpView.onVideoSessionReady is called.
     * Cleared on destroy.
     */
    override var videoSession: VideoSession? = null

    /**
     * Filled from the current user's display first name in onStreamUpdated and sent with each
     * typing action. It stays empty until the first stream update arrives.
     */
    private var currentUserName = ""
    private var toolbarSource: ToolbarSource = ToolbarSourceImpl
    /**
     * One-shot suppression flag. onTransfer sets it to false so the next diff result does not show
     * the empty-stream message, and onStreamDataUpdated sets it back to true after every diff.
     */
    private var showEmptyMessage = true

    /**
     * An injected interactor wins. Otherwise a service is built with the certificateStore value
     * present at first access. When lifecycle is non-null, init calls serviceInteractor() to
     * register the interactor as an observer, so in that case it is built during construction.
     * rebuildService does not touch it.
     */
    private val interactorLazy = lazy {
        interactor ?: WelneVanCoroutineServiceInteractor(
            service = ApiClient.createApi(certificateStore = this.certificateStore)
        )
    }

    /**
     * The default timer clears the typing indicator when it expires, and onTypingUpdate restarts
     * it each time a non-patient participant types. The listener reads effects, which is declared
     * further down, only when the timer fires.
     */
    private val timeoutTimer: TimeoutTimer = timeoutTimer ?: TimeoutTimer(object : TimeoutTimer.TimerListener {
        override fun onExpired() {
            emit(ChatEffect.Typing(null))
        }
    })

    /**
     * A PublishSubject does not replay, so effects emitted before the view subscribes through
     * observeEvents are lost.
     */
    private val effects: PublishSubject<ChatEffect> = PublishSubject.create()

    private val job = Job()
    /**
     * Coroutines started with launch, such as the profile update in onLocationSelected, run on the
     * main thread and are cancelled when destroy cancels the job.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    init {
        // Registers the presenter so that its @OnLifecycleEvent methods run. The interactor is
        // registered too so it receives the same lifecycle events.
        lifecycle?.addObserver(this)
        lifecycle?.addObserver(serviceInteractor())
    }

    override fun close() {
        eventStreamServiceInteractor.clearMessages()
    }

    override fun showTitle(encounterId: String) {
        // Resets the location dismissal before leaving, so a later applyStreamState can show the
        // prompt again.
        locationSelectionDismissed = false
        eventStreamServiceInteractor.leaveStream(encounterId)
    }

    /**
     * doOnNext runs onStreamDataUpdated for each DiffResult before it is mapped to the DiffUtil
     * result. Each subscriber to the returned Observable therefore triggers its own EmptyMessage
     * effect per event.
     */
    override fun scrollEvents(): Observable<DiffUtil.DiffResult> {
        return session.observeStreamEvents().ofType(MessagingEvent.DiffResult::class.java)
            .doOnNext(::onStreamDataUpdated)
            .map(MessagingEvent.DiffResult::result)
    }

    override fun addMessage(message: Message) {
        // A temporary attachment's local image file is deleted before the message is removed from
        // streamData, and then the loading indicator is turned off.
        message.tempAttachment?.run { deleteImageFile(url) }
        session.streamData.removeMessage(message)
        emit(ChatEffect.Loading(false))
    }

    override fun sendMessage(message: Message) {
        eventStreamServiceInteractor.saveMessage(message)
    }

    override fun scrollToBottom() {
        // The returned path is stored even when it is null or blank. A blank path produces an
        // error toast; any other path is passed to the picker through StartPicker.
        imageHandler.getAuthority().also { path ->
            pendingImagePath = path
            if (path.isNullOrBlank())
                emit(ChatEffect.ShowToast(R.string.image_file_error))
            else emit(ChatEffect.StartPicker(path))
        }
    }

    /**
     * Depends on scrollToBottom having stored pendingImagePath first; when it is null only the
     * load-error toast is emitted. The bitmap loads on the io scheduler and results are observed
     * on the main thread. On success the interactor's deleteMessage is called with the pending
     * path. On error the path is cleared and a toast is shown.
     */
    override fun startActivity(intent: Intent?) {
        val pendingPath = pendingImagePath
        if (pendingPath != null) {
            imageHandler.loadBitmap(intent, pendingPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Bitmap> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(bitmap: Bitmap) {
                        eventStreamServiceInteractor.deleteMessage(pendingPath)
                    }

                    override fun onError(e: Throwable) {
                        pendingImagePath = null
                        emit(ChatEffect.ShowToast(R.string.image_load_error))
                    }
                })
        } else emit(ChatEffect.ShowToast(R.string.image_load_error))
    }

    /**
     * Returns session.streamData itself rather than a snapshot, so callers see later additions,
     * removals and the clear done in destroy.
     */
    override val messages: List<Message> get() {
        return session.streamData
    }

    override fun observeEvents(): Observable<ChatEffect> {
        return effects
    }

    /**
     * Subscriptions are disposed before streamData is cleared, so no handler runs against the
     * cleared data. Cancelling the job also cancels any pending profile update.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        disposeAll(disposables)
        session.streamData.clear()
        job.cancel()
        lifecycle = null
        certificateStore = null
        videoSession = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // subscribeToEvents disposes the previous set first, so repeated resumes do not stack
        // subscriptions.
        subscribeToEvents()
        session.baseUrl?.run { session.setState(ChatState.StreamRead(this)) }
        // Attachments stay allowed unless the current stream sets imageUploadsEnabled to false.
        // With no stream the value is true.
        session.run { emit(ChatEffect.AllowAttachment(stream?.imageUploadsEnabled ?: true)) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Same StreamRead state as in resume, so the current stream is marked when the screen
        // stops. Nothing happens when baseUrl is null.
        session.baseUrl?.run { session.setState(ChatState.StreamRead(this)) }
    }

    private fun subscribeToEvents() {
        // Every subscription below is added to this list, so this call and destroy can cancel all
        // of them together.
        disposeAll(disposables)

        disposables.add(mvpView.viewEvents.subscribe { event -> handleConversationEvent(event) })

        disposables.add(
            session.observeStreamData().subscribe { event -> handleStreamUpdate(event) })

        disposables.add(
            session.observeStreamEvents().subscribe { event -> onStreamEvent(event) })

        disposables.add(session.observeEvents().subscribe { events ->
            onCirrusEvent(events)
        })

        // Blank text is filtered out, so clearing the input field does not send a typing action.
        disposables.add(mvpView.typingEvents().filter { event -> event.text().isNotBlank() }
            .subscribe { sendTyping() })

        // The text is passed to the interactor before the input is cleared; clearInput also hides
        // the empty-stream message.
        disposables.add(mvpView.sendEvents().subscribe { text ->
            eventStreamServiceInteractor.sendMessage(text); clearInput()
        })

        disposables.add(session.getState().ofType(ChatState.Connection2::class.java)
            .subscribe { event -> handleConnection(event) })

        disposables.add(
            session.observeActions().ofType(AppAction.UiEffect.ProviderBio::class.java).subscribe { event ->
                emit(ChatEffect.ShowProviderBio(event.doc))
            }
        )

        disposables.add(
            session.observeActions()
                .ofType(AppAction.ReconnectWithRecoveryCertificate::class.java)
                .subscribe { event -> rebuildService(event) })

        disposables.add(
            session.observeActions().ofType(AppAction.UiEffect.ShowErrorAlert::class.java)
                .subscribe { event -> mvpView.onShowError(event.title, event.message) })
    }

    /**
     * AppAction.Cancel is dispatched before the interactor is replaced. From then on every
     * eventStreamServiceInteractor call uses an API whose certificate pinner is built from the
     * event's SHA-256 fingerprint. Subscriptions already made keep the old instance.
     */
    private fun rebuildService(event: AppAction.ReconnectWithRecoveryCertificate) {
        Timber.d("Building new retrofit service for event stream")
        session.dispatchAction(AppAction.Cancel)
        eventStreamServiceInteractor = EventStreamInteractor(
            session,
            ApiClient.createApi(buildCertificatePinner(event.certSHA256Fingerprint))
        )
    }

    private fun handleConversationEvent(event: ConversationEvent) {
        when (event) {
            is ConversationEvent.TempMessageEvent -> onTempMessage(event)
            is ConversationEvent.ProgressNoteEvent -> onProgressNote(event)
            is ConversationEvent.ImageEvent -> emit(ChatEffect.ImageDetails(event))
            is ConversationEvent.DismissEvent -> session.stream?.activeEncounter?.doctor?.also {
                session.dispatchAction(AppAction.UiEffect.ProviderBio(it))
            }
            is ConversationEvent.ExitEncounterQueueEvent -> mvpView.showExitEncounterQueueAlert(event.encounterId)
            is ConversationEvent.RefreshEvent -> {
                // The analytics event is sent before the verification dialog opens.
                trackVerifyInsurance()
                mvpView.showSubscriberVerificationDialog()
            }
            is ConversationEvent.SendLocationEvent -> onLocationSelected(event.location)
            is ConversationEvent.CloseEvent -> {
                session.stream?.also {
                    // Setting the flag before re-applying the stream state makes canSelectLocation
                    // return false, so the prompt closes and the normal input and queue effects
                    // follow.
                    locationSelectionDismissed = true
                    applyStreamState(it)
                }
            }
            is ConversationEvent.TransferEncounterEvent -> onTransfer(event.streamId)
            is ConversationEvent.VideoEncounterEvent -> onVideoEncounter(event.streamId)
            is ConversationEvent.LoadAssessmentEvent -> {
                trackInstreamClick(event.assessmentName)
                loadAssessment(event.assessmentName)
            }
        }
    }

    /**
     * Updates of any other kind are ignored.
     */
    private fun handleStreamUpdate(event: StreamUpdate) {
        when (event) {
            is StreamUpdate.Typing -> onTypingUpdate(event)
            is StreamUpdate.NewMessage -> onNewMessage(event)
            is StreamUpdate.EncounterUpdated -> onEncounterUpdate(event)
            is StreamUpdate.BenefitsUpdated -> onBenefitsUpdated(event)
            is StreamUpdate.PlanStarted -> onPlanStarted(event)
            else -> {}
        }
    }

    private fun handleConnection(state: ChatState.Connection2) {
        // Reconnecting and Disconnected both report a lost connection. Only Reconnecting passes a
        // wait in seconds; Disconnected sends 0 and also hides the queue banner.
        when (state) {
            is ChatState.Connection2.Connected -> onConnected()
            is ChatState.Connection2.Disconnected -> onDisconnected()
            is ChatState.Connection2.Reconnecting -> emit(ChatEffect.Connectivity(true, state.inSeconds))
        }
    }

    private fun onStreamEvent(event: MessagingEvent) {
        when (event) {
            is MessagingEvent.Loading -> setLoading(event.loading)
            is MessagingEvent.UploadProgress -> setLoadingMessages(event.loading)
            is MessagingEvent.SendFailed -> onSendFailed(event)
            is MessagingEvent.StreamChanged -> onStreamChanged()
            is MessagingEvent.StreamUpdated -> onStreamUpdated(event.stream)
            else -> {}
        }
    }

    /**
     * SUCCESS re-enables input and dismisses any error. USER_INTERACTION and CONNECTION_ERROR
     * change nothing. Every other value disables input and shows an error view.
     */
    private fun onCirrusEvent(events: CirrusEvents) {
        when (events) {
            CirrusEvents.SUCCESS -> {
                emit(ChatEffect.EditMessage(true))
                emit(ChatEffect.DismissError)
                Timber.d("Dismissing error in event stream")
            }
            CirrusEvents.USER_INTERACTION, CirrusEvents.CONNECTION_ERROR -> {
            }
            else -> {
                emit(ChatEffect.EditMessage(false))
                Timber.d("CirrusEvent Error: " + events.name)
                // The error view lookup keyed by the data-event form comes first, and the lookup
                // by the enum itself is the fallback when that returns null.
                val view = WelneVan.getErrorView(events.toDataEvent()) ?: WelneVan.getErrorView(events)
                emit(ChatEffect.ShowError(view, events))
            }
        }
    }

    private fun serviceInteractor() = interactorLazy.value

    /**
     * Builds the accessibility announcement for a new message. A sender id that differs from
     * session.authToken, compared as strings, counts as someone else's message: the typing
     * indicator is cleared and the message is read out. When a translated message exists the text
     * is "N <joiner> B. <suffix>", where N is the sender name and B the translated body. Otherwise
     * it uses the untranslated body. A message sent by the current user gets the "sent" string.
     */
    private fun handleSenderMessage(event: StreamUpdate.NewMessage, message: Message) {
        val announcement: String? = when {
            "${event.senderId}" != session.authToken -> {
                emit(ChatEffect.Typing(null))
                message.translatedMessage?.run {
                    String.format(
                        Locale.getDefault(),
                        "%s ${mvpView.getStringResource(R.string.accessibility_message_joiner)} %s",
                        message.sender.name,
                        this.body + ". ${mvpView.getStringResource(R.string.accessibility_translated_suffix)}"
                    )
                } ?: if (message.translate == true && message.translatedMessage?.languageCode == session.currentUser?.preferences?.preferredLanguage?.code) {
                    mvpView.getStringResource(R.string.accessibility_translated_message)
                } else {
                    String.format(
                        Locale.getDefault(),
                        "%s ${mvpView.getStringResource(R.string.accessibility_message_joiner)} %s",
                        message.sender.name,
                        message.body
                    )
                }
            }
            else -> mvpView.getStringResource(R.string.accessibility_message_sent)
        }
        // A null announcement emits nothing.
        announcement?.run(ChatEffect::Accessibility)?.also { emit(it) }
    }

    /**
     * The empty-stream message is suppressed for the next diff, because the data is being swapped
     * for the new stream. The new stream is then announced and fetched.
     */
    private fun onTransfer(streamId: String) {
        showEmptyMessage = false
        session.dispatchStreamEvent(MessagingEvent.StreamChanged(streamId))
        session.dispatchAction(AppAction.FetchActiveStream(streamId))
    }

    /**
     * Example: with empty stream data right after onTransfer the effect is EmptyMessage(false);
     * the next empty diff yields true.
     */
    private fun onStreamDataUpdated(event: MessagingEvent.DiffResult) {
        emit(ChatEffect.EmptyMessage(session.streamData.isEmpty() && showEmptyMessage))
        showEmptyMessage = true
    }

    private fun loadAssessment(name: String) {
        // A null Single means nothing is requested. The disposable is tracked, so resume and
        // destroy cancel an assessment still loading.
        eventStreamServiceInteractor.getAssessment(name)?.subscribe({ assessment ->
            emit(ChatEffect.ShowAssessment(assessment))
        }) { error ->
            onAssessmentError(error)
        }?.also { disposables.add(it) }
    }

    private fun onAssessmentError(e: Throwable) {
        Timber.e("Could not retrieve assessment data")
        mvpView.onShowError(mvpView.getStringResource(R.string.assessment_load_error, e.message))
    }

    private fun deleteImageFile(path: String?) {
        // A null path does nothing, and a failed delete is only logged.
        if (path != null && !File(path).delete()) {
            Timber.e("There was a problem deleting the image file")
        }
    }

    @SuppressLint("CheckResult")
    private fun onNewMessage(event: StreamUpdate.NewMessage) {
        if (event.stream == session.baseUrl) {
            if (event.stream == session.baseUrl) {
                // This subscription is not tracked in disposables, which is why CheckResult is
                // suppressed: resume disposes those, and this fetch must still deliver its message.
                eventStreamServiceInteractor.getMessage(event.messageId)?.subscribe({ message ->
                    handleSenderMessage(event, message)
                }) { error ->
                    Timber.e(error, "Could not retrieve message")
                }
            } else {
                mvpView.updateBackButton(true)
                session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(event.stream))
            }
        } else {
            mvpView.updateBackButton(true)
            session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(event.stream))
        }
    }

    /**
     * In the current stream a non-patient sender shows that sender's name and restarts the timer,
     * so the indicator clears when the timer expires. A patient sender clears it at once. Other
     * streams are reported as background updates.
     */
    private fun onTypingUpdate(event: StreamUpdate.Typing) {
        if (event.stream == session.baseUrl) {
            if (event.type != UserType.Patient) {
                emit(ChatEffect.Typing(event.name))
                timeoutTimer.restart()
            } else {
                emit(ChatEffect.Typing(null))
            }
        } else session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(event.stream))
    }

    private fun onProgressNote(event: ConversationEvent.ProgressNoteEvent) {
        val message = event.message
        val planName = session.stream?.plan?.name.orEmpty()
        emit(ChatEffect.ShowProgressNote(message, planName))
    }

    private fun onPlanStarted(event: StreamUpdate.PlanStarted) {
        // The stream is refetched only when baseUrl and count are both set and count equals the
        // event's planId. Any null or mismatch dispatches BackgroundStreamUpdated with a null
        // stream.
        if (session.baseUrl == null || session.count == null || event.planId != session.count) {
            session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(null))
        } else eventStreamServiceInteractor.fetchAndUpdateActiveStream(session.baseUrl!!)
    }

    private fun onEncounterUpdate(event: StreamUpdate.EncounterUpdated) {
        // A null event stream counts as a background update. Whichever branch runs, the message
        // named by messageId is then removed from streamData when it is found.
        if (event.stream != null && event.stream == session.baseUrl) {
            eventStreamServiceInteractor.fetchAndUpdateActiveStream(event.stream)
            eventStreamServiceInteractor.fetchAndUpdateEncounterForActiveStream(event.encounterId)
        } else {
            mvpView.updateBackButton(true)
            session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(event.stream))
        }
        if (event.messageId != null) {
            val message = session.streamData.findMessage(event.messageId)
            if (message != null) {
                session.streamData.removeMessage(message)
            }
        }
    }

    private fun onBenefitsUpdated(event: StreamUpdate.BenefitsUpdated) {
        // The same current-versus-background split as onEncounterUpdate, but it refetches only the
        // stream.
        if (event.stream != null && event.stream == session.baseUrl) {
            eventStreamServiceInteractor.fetchAndUpdateActiveStream(event.stream)
        } else {
            session.dispatchStreamEvent(MessagingEvent.BackgroundStreamUpdated(event.stream))
        }
    }

    private fun setLoadingMessages(loading: Boolean) {
        emit(ChatEffect.LoadingMessages(loading))
    }

    private fun sendTyping() {
        // Without a baseUrl no typing action is sent.
        session.baseUrl?.also { session.dispatchAction(AppAction.Typing(currentUserName, it)) }
    }

    /**
     * A busy queue hides the banner and enables input. Otherwise the banner shows color, headline,
     * body and status, and it is also read aloud unless a drateNex or a pre-encounter alert is
     * present. OFF_HOURS and SUBSCRIBER_VERIFY disable input. A null stream is not busy, so it
     * shows the unknown color with empty texts.
     */
    private fun updateQueueStatus() {
        session.stream.also { stream ->
            val status = stream?.patientQueueStatus
            if (isQueueBusy(stream)) {
                emit(ChatEffect.HideQueueStatus)
                emit(ChatEffect.EditMessage(true))
            } else {
                emit(ChatEffect.ShowQueueStatus(queueColor(status), queueHeadline(status), queueBody(status), status?.status))
                if ((stream?.drateNex == null) && hasPreEncounterAlert(stream).not())
                    emit(ChatEffect.Accessibility("${queueHeadline(status)} ${queueBody(status)}"))
                if (status?.status == QueueStatus.OFF_HOURS || status?.status == QueueStatus.SUBSCRIBER_VERIFY)
                    emit(ChatEffect.EditMessage(false))
                else emit(ChatEffect.EditMessage(true))
            }
        }
    }

    /**
     * Returns a color resource: null status maps to the unknown color, and statuses without their
     * own entry map to the default color.
     */
    private fun queueColor(status: PatientQueueStatus?): Int {
        return if (status == null) R.color.queue_status_unknown else {
            when (status.status) {
                QueueStatus.OFF_HOURS -> R.color.queue_status_off_hours
                QueueStatus.ASSIGNED -> R.color.queue_status_assigned
                QueueStatus.SUBSCRIBER_VERIFY -> R.color.queue_status_subscriber_verify
                else -> R.color.queue_status_default
            }
        }
    }

    private fun queueHeadline(status: PatientQueueStatus?): String {
        // A missing status or headline gives an empty string. Otherwise the HTML is stripped and a
        // null result also becomes an empty string.
        return if (status == null || status.headline == null) "" else status.headline!!.stripHtml().orEmpty()
    }

    private fun queueBody(status: PatientQueueStatus?): String {
        // Same rule as queueHeadline, applied to the body.
        return if (status == null || status.body == null) "" else status.body!!.stripHtml().orEmpty()
    }

    private fun onDisconnected() {
        emit(ChatEffect.Connectivity(true, 0L))
        emit(ChatEffect.HideQueueStatus)
    }

    private fun onConnected() {
        // resetChat closes the chat and shows loading before the connection effects are sent, and
        // then the queue banner is recomputed from the current stream.
        resetChat()
        emit(ChatEffect.Connectivity(false, 0L))
        emit(ChatEffect.DismissError)
        updateQueueStatus()
    }

    /**
     * Sends the stream to the view first. Then it records the user's name, applies the location,
     * queue and input state, and sets up the bio button and any pre-encounter alert. After that
     * come the welcome message, a chat reset and the toolbar title, with drateNex last.
     */
    private fun onStreamUpdated(stream: Stream) {
        emit(ChatEffect.DismissError)
        emit(ChatEffect.SetStream(stream))

        val patient = stream.patient
        val patientId = patient?._id ?: ""
        val patientInitials = patient?._initials ?: ""
        val patientName = patient?.getUserDisplayFirstName() ?: ""
        val patientImage = patient?._profileImageUrl ?: ""
        val patientPronouns = patient?._pronouns ?: ""
        val patientParticipant = MessageParticipant(
            patientId,
            patientName,
            patientInitials,
            UserType.Patient,
            patientImage,
            patientPronouns
        )
        val currentUser = session.currentUser
        val myName = currentUser?.getUserDisplayFirstName() ?: ""

        this.currentUserName = myName
        patient?._id

        applyStreamState(stream)

        val bio = stream.activeEncounter?.doctor?.bio
        // The bio button shows only when the active encounter's doctor has a non-blank bio.
        setToolbarState(ToolbarState.ShowBioMenuButton(!bio.isNullOrBlank()))

        if (hasPreEncounterAlert(stream)) {
            // hasPreEncounterAlert has already checked that preEncounterAlert is non-null.
            val alert = stream.preEncounterAlert!!
            emit(ChatEffect.ShowPreEncounterAlert(alert.body, alert.header))
        }

        val myId = session.clientId
        emit(ChatEffect.Welcome(myId, stream.welcomeMessage))

        resetChat()

        // The doctor's name comes first and the plan name second. When both are missing the title
        // is blank and the toolbar title is left unchanged.
        val title = if (stream.activeEncounter?.doctor?.name != null) {
            stream.activeEncounter?.doctor?.name.orEmpty()
        } else if (stream.plan?.name != null) {
            stream.plan?.name.orEmpty()
        } else ""
        if (!title.isBlank()) setToolbarState(ToolbarState.ToolbarTitleState(title))

        stream.drateNex?.run { emit(ChatEffect.ShowDrateNex(this)) }
    }

    /**
     * The location prompt branch disables input, hides the queue banner and sends an analytics
     * event each time it runs. The other branch hides the prompt and ties input to isActive. It
     * then refreshes the queue for an active stream or shows the plan's inactive message for an
     * inactive one.
     */
    private fun applyStreamState(stream: Stream) {
        val otherUser = stream.isStreamForOtherUser(session)

        val showLocationSelection = stream.canSelectLocation()
        if (showLocationSelection) {
            emit(ChatEffect.EditMessage(false))
            emit(ChatEffect.HideQueueStatus)
            emit(ChatEffect.AskLocation(true, otherUser))
            trackLocationConfirm(stream.plan?.id, otherUser)
        } else {
            emit(ChatEffect.AskLocation(false, otherUser))
            emit(ChatEffect.EditMessage(stream.isActive))
            if (stream.isActive) {
                emit(ChatEffect.HideInactiveStreamMessage)
                updateQueueStatus()
            } else {
                emit(
                    ChatEffect.ShowInactiveStreamMessage(
                        stream.plan?.config?.inactiveStreamMessage
                    )
                )
            }
        }
    }

    private fun Stream.canSelectLocation(): Boolean {
        val isFeatureEnabled = plan?.patientLocationSelectionEnabled ?: false
        // Example: the plan enables selection, the stream is active, there is no encounter, it is
        // not dismissed, no verification is needed and the plan is not off hours, which gives
        // true. Any single failing condition gives false.
        return isFeatureEnabled && isActive && hasActiveEncounter().not() && locationSelectionDismissed.not() && needsSubscriberVerification.not() && planInOffHours.not()
    }

    private fun setToolbarState(state: ToolbarState) {
        // The state is published through toolbarSource, which defaults to ToolbarSourceImpl;
        // nothing is emitted on the effects subject.
        toolbarSource.publish(state)
    }

    private fun Stream.hasActiveEncounter(): Boolean {
        return activeEncounter != null
    }

    private fun onLocationSelected(location: String) {
        // Runs in the presenter's coroutine scope, so destroy cancels an update still in flight.
        launch {
            trackLocationNext(session.count)
            val update = UpdateUserProfile(currentLocation = location)
            updatePatientProfileSuspend(update)
        }
    }

    /**
     * On success the dismissal flag is set so the prompt does not come back. The profile is stored
     * and the whole stream state is rebuilt through onStreamUpdated. An error is logged through
     * handleError and then a toast is shown. Any other result type does nothing.
     */
    private suspend fun updatePatientProfileSuspend(profile: UpdateUserProfile) {
        val result = serviceInteractor().updatePatientProfile(profile)
        if (result is ApiResult.Success) {
            locationSelectionDismissed = true
            session.setUserProfile(result.data)
            session.stream?.also { onStreamUpdated(it) }
        } else if (result is ApiResult.Error) {
            handleError("AskLocationPresenterImpl", result.throwable, session)
            emit(ChatEffect.ShowToast(R.string.profile_update_error))
        }
    }

    private fun resetChat() {
        // Both callers show loading after closing the chat; onConnected and onStreamUpdated go
        // through here.
        eventStreamServiceInteractor.closeChat()
        setLoading(true)
    }

    private fun clearInput() {
        emit(ChatEffect.EmptyMessage(false))
        emit(ChatEffect.ClearInput)
    }

    /**
     * Busy means either an active encounter with no queue status, or an empty queue (queueLength
     * 0) with no encounter. In both cases the status must not be OFF_HOURS or SUBSCRIBER_VERIFY.
     * Example: queueLength 0, no encounter and a null status gives true, but the same stream with
     * OFF_HOURS gives false. A null stream gives false.
     */
    private fun isQueueBusy(stream: Stream?): Boolean {
        val activeEncounter = stream?.activeEncounter
        val patientQueueStatus = stream?.patientQueueStatus
        return ((activeEncounter != null && patientQueueStatus == null)
                || (stream != null && stream.queueLength == 0 && activeEncounter == null)) && patientQueueStatus?.status != QueueStatus.OFF_HOURS && patientQueueStatus?.status != QueueStatus.SUBSCRIBER_VERIFY
    }

    private fun onVideoSessionError(e: Throwable) {
        // Only HTTP errors produce an alert; any other throwable is dropped. A non-empty server
        // errorMessage replaces the default text. The alert goes out as an action, and the
        // subscription in subscribeToEvents passes it to mvpView.onShowError.
        if (e is HttpException) {
            val error = e.response().parseErrorBody(BasicError::class)
            var message = mvpView.getStringResource(R.string.video_session_error_message)
            if (!error?.errorMessage.isNullOrEmpty()) message = error?.errorMessage ?: message
            session.dispatchAction(
                AppAction.UiEffect.ShowErrorAlert(mvpView.getStringResource(R.string.video_session_error_title), message)
            )
        }
    }

    fun onVideoEncounter(streamId: String) {
        // Nothing happens unless streamId is in session.unreadIds. StreamChanged is dispatched
        // before the video session is requested, and the request's disposable is tracked.
        if (session.unreadIds?.contains(streamId) == true) {
            session.dispatchStreamEvent(MessagingEvent.StreamChanged(streamId))
            eventStreamServiceInteractor.getVideoSession(streamId)?.subscribe({ newSession ->
                onVideoSessionReady(newSession)
            }) { error ->
                onVideoSessionError(error)
            }?.also { disposables.add(it) }
        }
    }

    /**
     * The parameter shadows the presenter's session field within this method.
     */
    private fun onVideoSessionReady(session: VideoSession) {
        videoSession = session
        mvpView.onVideoSessionReady()
    }

    private fun onSendFailed(event: MessagingEvent.SendFailed) {
        // Loading is turned off first for every reason. EMPTY shows a toast, UNKNOWN offers the
        // temporary message for retry, and PLAN_OUT_OF_SERVICE_HOURS shows the alert and refetches
        // the active stream. Other reasons only stop the loading.
        emit(ChatEffect.Loading(false))
        when (event.reason) {
            SendMessageFailureReason.EMPTY -> emit(
                ChatEffect.ShowToast(
                    R.string.send_message_empty_error,
                    null,
                    10000L
                )
            )
            SendMessageFailureReason.UNKNOWN -> emit(ChatEffect.RetryMessage(event.tempMessage))
            SendMessageFailureReason.PLAN_OUT_OF_SERVICE_HOURS -> {
                emit(ChatEffect.ShowErrorAlert(event.error))
                session.baseUrl?.run { session.dispatchAction(AppAction.FetchActiveStream(this)) }
            }
            else -> {}
        }
    }

    private fun onTempMessage(event: ConversationEvent.TempMessageEvent) {
        emit(ChatEffect.RetryMessage(event.message))
    }

    /**
     * Repeats the input, inactive message, bio button and pre-encounter alert handling of
     * onStreamUpdated, without the location or queue logic. With an inactive stream and no
     * configured message it emits ShowInactiveStreamMessage(null). The chat is closed even when
     * there is no stream.
     */
    private fun onStreamChanged() {
        session.stream?.also { stream ->
            emit(ChatEffect.EditMessage(stream.isActive))
            if (stream.isActive) emit(ChatEffect.HideInactiveStreamMessage)
            else stream.plan?.config?.inactiveStreamMessage.run(ChatEffect::ShowInactiveStreamMessage)
                .also { emit(it) }

            val bio = stream.activeEncounter?.doctor?.bio
            setToolbarState(ToolbarState.ShowBioMenuButton(!bio.isNullOrBlank()))

            if (hasPreEncounterAlert(stream)) {
                val alert = stream.preEncounterAlert!!
                emit(ChatEffect.ShowPreEncounterAlert(alert.body, alert.header))
            }
        }

        eventStreamServiceInteractor.closeChat()
    }

    /**
     * True only for a non-null stream whose alert has a non-empty header or body and which has no
     * active encounter.
     */
    private fun hasPreEncounterAlert(stream: Stream?): Boolean {
        return stream != null &&
                stream.preEncounterAlert?.run { this.header.isNotEmpty() || this.body.isNotEmpty() } == true &&
                stream.activeEncounter == null
    }

    private fun setLoading(loading: Boolean) {
        emit(ChatEffect.Loading(loading))
    }

    private fun trackLocationConfirm(id: Int?, otherUser: Boolean) {
        // A stream for another user is reported with the "dependent" patient type, and anything
        // else with "patient".
        Analytics.createAnalyticsEvent(
            "product_patient_onboarding_page",
            "confirm_location",
            patientType = if (otherUser) "dependent" else "patient",
            planId = id,
            streamId = session.baseUrl
        )
            .run(AppAction::SendAnalyticsEvent)
            .also(session::dispatchAction)
    }

    /**
     * Sent from the coroutine just before the profile update; the plan id passed in is
     * session.count.
     */
    private fun trackLocationNext(id: Int?) {
        Analytics.createAnalyticsEvent(
            "product_patient_onboarding_next_screen_click",
            clickType = "submit_location",
            patientType = Analytics.getPatientType(),
            planId = id,
            streamId = session.baseUrl
        )
            .run(AppAction::SendAnalyticsEvent)
            .also(session::dispatchAction)
    }

    /**
     * Sent before loadAssessment, with the assessment name as the activity type and the active
     * encounter's id when one exists.
     */
    private fun trackInstreamClick(name: String) {
        val type = Analytics.getPatientType()
        val id = session.baseUrl
        val encounterId = session.stream?.activeEncounter?.id
        Analytics.createAnalyticsEvent(
            "product_patient_instream_click",
            activityType = name,
            patientType = type,
            streamId = id,
            buttonType = "start",
            encounterId = encounterId
        )
            .run(AppAction::SendAnalyticsEvent)
            .also(session::dispatchAction)
    }

    /**
     * Sent when RefreshEvent arrives, just before the verification dialog opens.
     */
    private fun trackVerifyInsurance() {
        Analytics.createAnalyticsEvent(
            "product_patient_instream_click",
            activityType = "verify_insurance",
            patientType = Analytics.getPatientType(),
            streamId = session.baseUrl
        )
            .run(AppAction::SendAnalyticsEvent)
            .also(session::dispatchAction)
    }

    /**
     * onNext delivers synchronously to current subscribers on the calling thread, and nothing is
     * buffered when no one is subscribed.
     */
    private fun emit(effect: ChatEffect) {
        effects.onNext(effect)
    }

    companion object
}
