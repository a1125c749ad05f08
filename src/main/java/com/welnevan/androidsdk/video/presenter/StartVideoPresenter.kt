/*
 * Turns VideoNow stream updates from the session into video sessions by holding each stream id
 * until setStreamActive reports true, then fetching the session through whichever ChatApi is
 * current. The presenter registers itself on the given lifecycle. On start it listens for
 * reconnect actions, which dispatch Cancel and rebuild serviceInteractor with a pinned
 * certificate. On destroy it disposes those subscriptions. clearStoredSession can re-post a
 * VideoNow update for the refresh token through SdkSession.
 */
package com.welnevan.androidsdk.video.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.events.AppAction
import app.events.StreamUpdate
import app.ext.buildCertificatePinner as buildCertificatePinnerWithDefaults
import app.ext.disposeAll
import app.messaging.ApiClient
import app.messaging.ChatApi
import app.messaging.EventStreamServiceInteractor as EventStreamInteractor
import com.welnevan.androidsdk.data.VideoSession
import com.welnevan.androidsdk.session.SdkSession
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import logging.Logger
import session.Session2
import io.reactivex.subjects.PublishSubject
import videocall.ErrorListener

class StartVideoPresenter(private val view: ErrorListener, private val session: Session2, private var serviceInteractor: ChatApi, private var lifecycle: Lifecycle?): LifecycleObserver {

    private var currentStreamId: String? = null

    /**
     * Carries active and inactive reports from setStreamActive; a PublishSubject does not replay,
     * so a value sent before beginStream subscribes is lost and the stream waits for the next
     * true.
     */
    private val streamActiveSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Holds the reconnect subscription from subscribeToEvents; it is emptied before each
     * resubscribe and on destroy.
     */
    private val subscriptions = arrayListOf<Disposable>()

    init {
        lifecycle?.addObserver(this)
    }

    fun clearStoredSession() {
        val refreshToken = SdkSession.getRefreshToken()
        // Acts only when the refresh token is among the unread ids; a null unreadIds makes the
        // check false, so nothing happens.
        if (refreshToken != null && SdkSession.unreadIds?.contains(refreshToken) == true) {
            SdkSession.setSelectedId(null)
            SdkSession.postStreamData(StreamUpdate.VideoNow(refreshToken))
        }
    }

    fun observeVideoSession(): Observable<VideoSession> {
        // The latest VideoNow update waits in beginStream until the stream is reported active, then
        // fetches the session through the current serviceInteractor.
        return session.observeStreamData().ofType<StreamUpdate.VideoNow>(StreamUpdate.VideoNow::class.java).map { it.stream }
            .switchMap { beginStream(it) }
            .flatMap { openStream(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        lifecycle = null
        disposeAll(subscriptions)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // ON_START can arrive many times, and subscribeToEvents disposes the old subscriptions
        // first, so one reconnect listener stays live.
        subscribeToEvents()
    }

    // Emits the stream id once, when the stream is first reported active
    private fun beginStream(streamId: String): Observable<String> {
        currentStreamId = streamId
        // The view gets the id once up front and again for every false; for example false, false,
        // true gives three onError calls and one emitted id.
        view.onError(streamId)
        // take(1) completes after the first true, and the switchMap in observeVideoSession drops
        // this wait if a newer VideoNow arrives first.
        return streamActiveSubject.doOnNext { isStreamActive ->
            if (!isStreamActive) view.onError(streamId)
        }.filter { it }.take(1).map { streamId }
    }

    fun setStreamActive(active: Boolean) = streamActiveSubject.onNext(active)

    /**
     * serviceInteractor is read at call time, so streams opened after a reconnect use the rebuilt
     * client.
     */
    private fun openStream(streamId: String) = serviceInteractor.getVideoSession(streamId)

    private fun subscribeToEvents() {
        disposeAll(subscriptions)

        subscriptions.add(session.observeActions()
            .ofType<AppAction.ReconnectWithRecoveryCertificate>(AppAction.ReconnectWithRecoveryCertificate::class.java)
            .subscribe {
                Logger.debug("Building new retrofit service for VideoPresenter")
                session.dispatchAction(AppAction.Cancel)
                // Builds a fresh API pinned to the fingerprint carried by the action and wraps it
                // in an EventStreamInteractor sharing this session.
                serviceInteractor = ApiClient.createApi(buildCertificatePinnerWithDefaults(it.certSHA256Fingerprint)).let { api ->
                    EventStreamInteractor(session, api)
                }
            })
    }
}
