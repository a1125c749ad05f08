/*
 * Keeps a list of StreamViewModel rows in step with the session's profile, stream, unread and
 * account-state streams, and reports each row insertion, change or clearing through the events
 * subject so a list view can redraw only the rows that moved. Lifecycle callbacks drive it: start
 * subscribes to the view and session observables and stop disposes them, so the handlers below
 * only run between those two calls. Stream fetches go through a ChatApi held in a var, which
 * rebuildService swaps for a certificate-pinned client when a recovery-certificate action arrives.
 * Fetch results set the session's active stream, while failures become session events chosen by
 * exception type and HTTP code.
 */
package com.welnevan.androidsdk.streampicker.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.dependents.StreamPickerEvent as StreamPickerDataEvent
import app.dependents.StreamViewModel
import app.events.AppAction
import app.events.ChatState
import app.events.MessagingEvent
import app.events.StreamUpdate
import app.ext.buildCertificatePinner as buildCertificatePinnerWithDefaults
import app.ext.disposeAll
import app.ext.userProfiles
import app.ext.addIfNotNull
import app.messaging.ApiClient
import app.messaging.ChatApi
import app.messaging.EventStreamServiceInteractor as EventStreamInteractor
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.UserProfile
import com.welnevan.androidsdk.R.string as StringIds
import picker.StreamPickerView
import selector.StreamPicker
import session.Session2 as ChatSession
import io.reactivex.subjects.PublishSubject
import com.welnevan.androidsdk.data.RedDot
import logging.Logger
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * The defaults wire the shared SdkSession and an interactor built on that same session; with a
 * null lifecycle no lifecycle callbacks arrive, so nothing subscribes unless start is called
 * directly.
 */
internal class StreamPickerPresenterImp(
    val view: StreamPickerView,
    val session: ChatSession = SdkSession,
    private var lifecycle: Lifecycle?,
    private val disposables: ArrayList<Disposable> = ArrayList(),
    private var serviceInteractor: ChatApi = EventStreamInteractor(session)
) : StreamPicker {
    /**
     * Positions sent in ItemInserted and ItemChanged are indices into this list, so it is changed
     * only where an event for the affected row follows.
     */
    override val items = ArrayList<StreamViewModel>()
    override val events: PublishSubject<StreamPickerDataEvent> = PublishSubject.create()
    /**
     * Last unread flag seen, reapplied to the view by start.
     */
    private var allSelected: Boolean = false
    /**
     * Starts with no entries, so rows added before the first Unread state get no red dot.
     */
    private var unread: RedDot = RedDot(false, emptyList())

    init {
        lifecycle?.addObserver(this)
    }

    /**
     * Disposes earlier subscriptions first, so a second start does not attach each handler twice;
     * a view stream that is null leaves no subscription.
     */
    private fun subscribeToEvents() = disposables.run {
        disposeAll(this)
        addIfNotNull(this, view.settingsEvents?.subscribe(::onCloseRequested))
        addIfNotNull(this, view.patientSelectorEvents?.subscribe(::onCancelRequested))
        add(session.observeNotifications()
            .userProfiles()
            .subscribe(::onProfileLoaded))
        add(session.observeStreamEvents().ofType(MessagingEvent.StreamUpdated::class.java)
            .subscribe(::onStreamSelected))
        add(session.observeStreamData().subscribe(::onStreamEvent))
        // Both the signed-out Default state and a SelectedUser change empty the list through the
        // same ListCleared event.
        add(session.getState().ofType(ChatState.Default::class.java)
            .subscribe(::onSignedOut))
        add(session.getState().ofType(ChatState.SelectedUser::class.java)
            .subscribe(::onAccountChanged))
        addIfNotNull(this, view.streamSelections?.subscribe(::onQueryChanged))
        add(session.getState().ofType(ChatState.Unread::class.java).map { it.redDot }
            .subscribe(::applyStreamState))
        add(session.observeActions().ofType(AppAction.ReconnectWithRecoveryCertificate::class.java)
            .subscribe(::rebuildService))
    }

    private fun onStreamEvent(event: StreamUpdate) {
        // Each update kind goes to its own row handler; kinds not listed are only logged.
        when (event) {
            is StreamUpdate.PlanStarted -> updateStreamStatus(event.planId)
            is StreamUpdate.BenefitsUpdated -> onStreamRequested(event.stream)
            is StreamUpdate.EncounterUpdated -> focusStream(event.stream)
            is StreamUpdate.NewMessage -> refreshStream(event)
            else -> Logger.log("Unhandled event: $event")
        }
    }

    private fun onAccountChanged(state: ChatState.SelectedUser) {
        items.clear()
        events.onNext(StreamPickerDataEvent.ListCleared)
    }

    private fun onSignedOut(state: ChatState.Default) {
        items.clear()
        events.onNext(StreamPickerDataEvent.ListCleared)
    }

    private fun onProfileLoaded(profile: UserProfile) {
        updateDependentsPresence(profile.dependents)
        val dependent: Dependent? = session.dependent
        // no current dependent implies patient is selected
        if (dependent == null) {
            view.showUser(profile, null)
            syncStreams(profile.streams)
        } else {
            // Each dependent whose id matches the session's is shown with an uppercased first name
            // label, for example "ana" becomes "ANA", and its streams are synced; if none matches,
            // nothing is shown.
            profile.dependents.filter { it.id == session.dependent?.id }.forEach { item ->
                val advancedProfile: String = item.firstName.uppercase(Locale.US)
                view.showUser(item, advancedProfile)
                syncStreams(item.streams)
            }
        }
    }

    private fun onQueryChanged(query: String) {
        submitQuery(query)
    }

    private fun onStreamSelected(event: MessagingEvent.StreamUpdated) {
        updateStream(event.stream)
    }

    private fun onCloseRequested(any: Any) {
        session.dispatchAction(AppAction.UiEffect.Close)
    }

    private fun onCancelRequested(any: Any) {
        session.dispatchAction(AppAction.UiEffect.Open)
    }

    private fun onStreamRequested(id: String?) {
        // Skips the fetch when there is no id or a stream is already active.
        if (id == null || session.isActive) return
        fetchStream(id)
    }

    @Suppress("SameParameterValue")
    private fun fetchStream(id: String) {
        // A null result from getStream means no request, so nothing is added to disposables.
        val disposable: Disposable? = serviceInteractor.getStream(id)
            ?.subscribe(::onStreamFetched, ::reportFetchError)
        addIfNotNull(disposables, disposable)
    }

    private fun onStreamFetched(stream: Stream?) {
        Logger.log("Stream: $stream")
        // A stream that is found becomes the session's active stream; a null one is reported as a
        // stream-not-found messaging error.
        stream?.also(session::setActiveStream) ?: session.dispatchStreamEvent(
            MessagingEvent.MessagingError.GenericError(
                StringIds.streamNotFound
            )
        )
    }

    private fun reportFetchError(e: Throwable) {
        Logger.error(e, "StreamPickerPresenter.fetchStream(): ${e.message}")
        when (e) {
            is HttpException -> handleHttpError(e)
            is SSLPeerUnverifiedException -> session.dispatchAction(AppAction.Pause)
            else -> session.postEvent(CirrusEvents.UNKNOWN_ERROR)
        }
    }

    private fun handleHttpError(e: HttpException) {
        // For example, 403 posts an authentication error, 500 a connection error, and 400 or 302
        // an unknown error.
        when (e.code()) {
            in 401..404 -> session.postEvent(CirrusEvents.AUTHENTICATION_ERROR)
            in 405..599 -> {
                session.postEvent(CirrusEvents.CONNECTION_ERROR)
            }
            else -> {
                session.postEvent(CirrusEvents.UNKNOWN_ERROR)
            }
        }
    }

    private fun updateDependentsPresence(entries: List<Dependent>) {
        val result: Dependent? = entries.find {
            it.id == session.dependentId
        }
        // Loading is shown only while the session's dependentId is among the profile's dependents.
        view.setLoading(result != null)
    }

    private fun focusStream(streamId: String?) {
        if (streamId == null || session.isActive) return
        // ItemChanged for the row is emitted as soon as the fetch is started, not when it
        // completes.
        fetchStream(streamId)
        val item: StreamViewModel = items.find { it.streamId == streamId } ?: return
        events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(item)))
    }

    private fun refreshStream(event: StreamUpdate.NewMessage) {
        // Emits a change for each row of the stream that got a message, without changing the row
        // itself.
        items.filter { it.streamId == event.stream }.forEach {
            events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(it)))
        }
    }

    private fun syncStreams(entries: List<Stream>) {
        // Merges rather than replaces: rows are updated or appended, and rows whose stream is
        // missing from entries stay in the list.
        entries.forEach { stream ->
            var added = true
            items.filter { stream.id == it.streamId }.forEach { previous ->
                val item: StreamViewModel = previous.copy()
                previous.updateFromStream(stream)
                // Detect changes.
                if (item != previous) {
                    events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(previous)))
                }
                added = false
            }
            if (added) {
                // A new row takes its red dot from the cached unread state, so an Unread state
                // that arrived before the row is not lost.
                val item = StreamViewModel(streamId = stream.id, redDot = unread.items.any { it.id == stream.id && it.redDot }).also {
                    it.updateFromStream(stream)
                }
                items.add(item)
                // The row was just appended, so this index is the last position.
                events.onNext(StreamPickerDataEvent.ItemInserted(items.indexOf(item)))
            }
        }
    }

    private fun updateStream(entry: Stream) {
        items.find { it.streamId == entry.id }?.also {
            val previous: StreamViewModel = it.copy()
            it.updateFromStream(entry)
            if (previous != it) {
                events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(it)))
            }
        }
    }

    private fun updateStreamStatus(id: Int) {
        items.find {
            it.planId == id
        }?.also {
            val viewModel: StreamViewModel = it.copy()
            it.planId = id
            if (viewModel != it) {
                events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(it)))
            }
        }
    }

    private fun submitQuery(stream: String) {
        // The same text is both announced as the changed stream and requested as the active stream
        // to fetch.
        session.dispatchStreamEvent(MessagingEvent.StreamChanged(stream))
        session.dispatchAction(AppAction.FetchActiveStream(stream))
    }

    /**
     * Only rows whose flag actually flips get an event, so repeating the same RedDot state emits
     * nothing; options naming streams with no row are kept for the rows syncStreams adds later.
     */
    private fun applyStreamState(redDot: RedDot) {
        val showDot: Boolean = redDot.redDot
        view.setRedDotVisible(showDot)
        // Kept so start() can reapply the dot after the view returns, and syncStreams the rows' marks
        // to rows it adds, because no new Unread state may arrive by then.
        allSelected = showDot
        unread = redDot
        // Entries are split by their flag, so one RedDot can both set and clear marks on different
        // rows.
        val active = redDot.items.filter { it.redDot }
        val inactive = redDot.items.filter { !it.redDot }
        active.forEach { entry ->
            items.filter { entry.id == it.streamId && !it.redDot }.forEach {
                it.redDot = true
                events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(it)))
            }
        }
        inactive.forEach { entry ->
            items.filter { entry.id == it.streamId && it.redDot }.forEach {
                it.redDot = false
                events.onNext(StreamPickerDataEvent.ItemChanged(items.indexOf(it)))
            }
        }
    }

    private fun rebuildService(event: AppAction.ReconnectWithRecoveryCertificate) {
        Logger.log("Building new retrofit service for stream picker")
        // The new interactor pins the fingerprint from the action; only fetches started after this
        // use it.
        session.dispatchAction(AppAction.Cancel)
        serviceInteractor = EventStreamInteractor(
            session, ApiClient.createApi(buildCertificatePinnerWithDefaults(event.certSHA256Fingerprint))
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // Asks the data store, when there is one, to refresh each time the screen resumes.
        session.dataStore?.refresh()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        subscribeToEvents()
        // Reapplies the cached unread flag, because the view may have been recreated while
        // stopped.
        view.setRedDotVisible(allSelected)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Stopping ends every subscription, including pending fetches, until the next start.
        disposeAll(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Only the reference to the lifecycle is cleared here.
        lifecycle = null
    }
}
