/*
 * Supplies the OpenTok subscriber, video, publisher, session and connection listeners for a call.
 * Each callback logs and reports itself with the session id, base URL and active encounter id, and
 * some also forward call-state changes to the PublisherListener view. All five listeners are built
 * in init and exposed through getters, and setters let a caller replace any of them. On ON_DESTROY
 * the view, lifecycle and listeners are all set to null, so getters then return null and later
 * callbacks from existing listeners reach no view.
 */
package com.welnevan.androidsdk.video.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ext.OpentokEventReporter
import app.video.VideoSessionView
import com.welnevan.androidsdk.session.SdkSession
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.SubscriberKit
import logging.Logger
import session.Session2
import com.welnevan.androidsdk.R.string as StringIds
import videocall.PublisherListener

/**
 * Every parameter has a default, so an instance built with none has no view, no lifecycle and a
 * null sessionId, and reports against SdkSession.
 */
class VideoSessionPresenterImpl(private var view: PublisherListener? = null, private var lifecycle: Lifecycle? = null, private var sessionId: String? = null, private val session: Session2 = SdkSession): VideoSessionView {

    private var subscriberListener: SubscriberKit.SubscriberListener? = null
    private var publisherListener: PublisherKit.PublisherListener? = null
    private var sessionListener: Session.SessionListener? = null
    private var connectionListener: Session.ConnectionListener? = null
    private var videoListener: SubscriberKit.VideoListener? = null

    init {
        lifecycle?.addObserver(this)

        // Only onVideoDataReceived touches the view, signalling onReconnected; the other video
        // callbacks only log and report.
        videoListener = object : SubscriberKit.VideoListener {
            override fun onVideoDataReceived(subscriber: SubscriberKit) {
                view?.onReconnected()
                recordEvent("Subscriber video disabled")
            }

            override fun onVideoDisableWarning(subscriber: SubscriberKit) {
                Logger.debug("Video may be disabled soon due to network quality degradation.")
                recordEvent("Subscriber video disable warning")
            }

            override fun onVideoDisableWarningLifted(subscriber: SubscriberKit) {
                Logger.debug("Video may no longer be disabled as stream quality improved.")
                recordEvent("Subscriber video disable warning lifted")
            }

            override fun onVideoDisabled(subscriber: SubscriberKit, reason: String) {
                Logger.debug("Video disabled: $reason")
                recordEvent("Subscriber video disabled")
            }

            override fun onVideoEnabled(subscriber: SubscriberKit, reason: String) {
                Logger.debug("Video enabled: $reason")
                recordEvent("Subscriber video enabled")
            }
        }

        // Subscriber connect and disconnect are only logged and reported, and nothing is sent to
        // the view.
        subscriberListener = object : SubscriberKit.SubscriberListener {
            override fun onConnected(subscriber: SubscriberKit) {
                Logger.debug("Subscriber connected to the session.")
                recordEvent("Subscriber connected")
            }

            override fun onDisconnected(subscriber: SubscriberKit) {
                Logger.debug("Subscriber disconnected to the session.")
                recordEvent("Subscriber disconnected")
            }

            // Subscriber, publisher and session errors all end the call after being reported.
            override fun onError(subscriber: SubscriberKit, exception: OpentokError) {
                Logger.error("Subscriber encountered an error: $exception")
                recordError(exception, "Subscriber error")
                view?.onCallEnded()
            }
        }

        // Stream creation and destruction on the publisher become onPublishStarted and
        // onPublishStopped on the view.
        publisherListener = object : PublisherKit.PublisherListener {
            override fun onError(publisher: PublisherKit, exception: OpentokError) {
                Logger.error("Publisher exception: %s", exception.message)
                recordError(exception, "Publisher error")
                view?.onCallEnded()
            }

            override fun onStreamCreated(publisher: PublisherKit, stream: Stream) {
                Logger.debug("Publisher onStreamCreated()")
                recordEvent("Publisher stream created")
                view?.onPublishStarted()
            }

            override fun onStreamDestroyed(publisher: PublisherKit, stream: Stream) {
                Logger.debug("Publisher onStreamDestroyed()")
                recordEvent("Publisher stream destroyed")
                view?.onPublishStopped()
            }
        }

        sessionListener = object : Session.SessionListener {
            override fun onConnected(opentokSession: Session) {
                Logger.debug("Connected to the session.")
                recordEvent("Session connected")
                // Once connected the view starts the call (publishes); disconnect ends it.
                view?.onCallStarted()
            }

            override fun onDisconnected(opentokSession: Session) {
                Logger.debug("Disconnected from the session.")
                recordEvent("Session disconnected")
                view?.onCallEnded()
            }

            override fun onError(opentokSession: Session, exception: OpentokError) {
                Logger.error("Session exception: %s", exception.message)
                recordError(exception, "Session error")
                view?.onCallEnded()
            }

            // A dropped stream sends the view onReconnecting rather than ending the call, and a
            // later onStreamReceived passes the new stream on.
            override fun onStreamDropped(opentokSession: Session, stream: Stream) {
                Logger.debug("onStreamDropped")
                recordEvent("Session stream dropped")
                view?.onReconnecting()
            }

            override fun onStreamReceived(opentokSession: Session, stream: Stream) {
                Logger.debug("onStreamReceived")
                recordEvent("Session stream received")
                view?.onStreamReceived(stream)
            }
        }

        connectionListener = object : Session.ConnectionListener {
            override fun onConnectionCreated(opentokSession: Session, connection: Connection) {
                Logger.debug("Session connection created")
                recordEvent("Session connection created")
            }

            override fun onConnectionDestroyed(opentokSession: Session, connection: Connection) {
                Logger.debug("Session connection destroyed")
                recordEvent("Session connection destroyed")
                // Only destruction of a connection reaches the view, as a string resource id
                // passed to onQualityChanged.
                view?.onQualityChanged(StringIds.connectionDestroyed)
            }
        }
    }

    /**
     * baseUrl and the active encounter are read when each callback fires, so reports follow the
     * session's current state; a null stream or encounter gives a null encounter id.
     */
    private fun recordEvent(message: String) {
        OpentokEventReporter.reportConnectionEvent(message, sessionId, session.baseUrl, session.stream?.activeEncounter?.id)
    }

    /**
     * Same context as recordEvent, but the OpentokError goes along with the prefix naming which
     * listener failed.
     */
    private fun recordError(error: OpentokError, prefix: String) {
        OpentokEventReporter.reportConnectionError(error, prefix, sessionId, session.baseUrl, session.stream?.activeEncounter?.id)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Nulling view makes every view?. call in the listeners a no-op, and nulling the
            // fields makes each getter return null after destroy.
            Lifecycle.Event.ON_DESTROY -> {
                lifecycle = null
                view = null
                videoListener = null
                subscriberListener = null
                connectionListener = null
                sessionListener = null
                publisherListener = null
            }

            else -> { }
        }
    }

    /**
     * The setters only replace the stored field, which changes what later getter calls return;
     * passing null makes the matching getter return null.
     */
    fun setVideoListener(listener: SubscriberKit.VideoListener?) {
        videoListener = listener
    }

    fun setPublisherListener(listener: PublisherKit.PublisherListener?) {
        publisherListener = listener
    }

    fun setConnectionListener(listener: Session.ConnectionListener?) {
        connectionListener = listener
    }

    /**
     * The getters return whatever is stored now: the listener built in init, a replacement from a
     * setter, or null after ON_DESTROY.
     */
    override fun getVideoListener(): SubscriberKit.VideoListener? {
        return videoListener
    }

    fun setSessionListener(listener: Session.SessionListener?) {
        sessionListener = listener
    }

    fun setSubscriberListener(listener: SubscriberKit.SubscriberListener?) {
        subscriberListener = listener
    }

    override fun getPublisherListener(): PublisherKit.PublisherListener? {
        return publisherListener
    }

    override fun getConnectionListener(): Session.ConnectionListener? {
        return connectionListener
    }

    override fun getSubscriberListener(): SubscriberKit.SubscriberListener? {
        return subscriberListener
    }

    override fun getSessionListener(): Session.SessionListener? {
        return sessionListener
    }
}
