// Stand-in for the OpenTok Android SDK (com.opentok.android): only the members the SDK's video
// visit calls. The real SDK drives native video, which can't run here (and its 2.15.3 AAR needs
// the unserved opentok-android-sdk-v3). This one renders nothing: connect, publish, subscribe and
// disconnect just report to the listeners on the main thread, as the real session does.
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private val main = Handler(Looper.getMainLooper())

class Stream internal constructor(val streamId: String)

class Connection internal constructor(val connectionId: String)

class OpentokError(val errorDomain: Domain, val errorCode: ErrorCode, val message: String, val exception: Exception? = null) {
    enum class Domain { SessionErrorDomain, PublisherErrorDomain, SubscriberErrorDomain }
    enum class ErrorCode { UnknownError, ConnectionFailed, SessionDisconnected }
}

class Session private constructor(private val context: Context, val apiKey: String, val sessionId: String) {
    private var sessionListener: SessionListener? = null
    private var connectionListener: ConnectionListener? = null

    open class SessionOptions {
        open fun useTextureViews(): Boolean = false
    }

    interface SessionListener {
        fun onConnected(session: Session)
        fun onDisconnected(session: Session)
        fun onError(session: Session, exception: OpentokError)
        fun onStreamReceived(session: Session, stream: Stream)
        fun onStreamDropped(session: Session, stream: Stream)
    }

    interface ConnectionListener {
        fun onConnectionCreated(session: Session, connection: Connection)
        fun onConnectionDestroyed(session: Session, connection: Connection)
    }

    class Builder(private val context: Context, private val apiKey: String, private val sessionId: String) {
        /**
         * The options are ignored here; the SDK applies them, for example rendering through
         * texture views when useTextureViews returns true.
         */
        fun sessionOptions(options: SessionOptions) = this
        fun build() = Session(context, apiKey, sessionId)
    }

    fun setSessionListener(listener: SessionListener?) { sessionListener = listener }

    fun setConnectionListener(listener: ConnectionListener?) { connectionListener = listener }

    /** Reports the session connected, or an error for an empty token. */
    fun connect(token: String) {
        // Any non-empty token connects here, while the SDK checks the token with the OpenTok
        // servers.
        main.post {
            if (token.isEmpty()) {
                sessionListener?.onError(this, OpentokError(OpentokError.Domain.SessionErrorDomain, OpentokError.ErrorCode.ConnectionFailed, "No token"))
            } else {
                sessionListener?.onConnected(this)
            }
        }
    }

    fun disconnect() {
        main.post { sessionListener?.onDisconnected(this) }
    }

    fun publish(publisher: PublisherKit) {
        // A stream is reported even before connect and no media is sent, whereas the SDK streams
        // camera and microphone to the session.
        main.post { publisher.listener?.onStreamCreated(publisher, Stream("publisher-$sessionId")) }
    }

    fun subscribe(subscriber: SubscriberKit) {
        main.post { subscriber.listener?.onConnected(subscriber) }
    }
}

open class PublisherKit internal constructor(context: Context) {
    internal var listener: PublisherListener? = null
    val view: View = View(context)

    interface PublisherListener {
        fun onStreamCreated(publisher: PublisherKit, stream: Stream)
        fun onStreamDestroyed(publisher: PublisherKit, stream: Stream)
        fun onError(publisher: PublisherKit, exception: OpentokError)
    }

    fun setPublisherListener(listener: PublisherListener?) { this.listener = listener }

    /** Releases the publisher: it reports nothing more. */
    fun destroy() { listener = null }
}

class Publisher private constructor(context: Context) : PublisherKit(context) {
    class Builder(private val context: Context) {
        fun build() = Publisher(context)
    }
}

open class SubscriberKit internal constructor(context: Context, val stream: Stream) {
    internal var listener: SubscriberListener? = null
    private var videoListener: VideoListener? = null
    val view: View = View(context)

    interface SubscriberListener {
        fun onConnected(subscriber: SubscriberKit)
        fun onDisconnected(subscriber: SubscriberKit)
        fun onError(subscriber: SubscriberKit, exception: OpentokError)
    }

    interface VideoListener {
        fun onVideoDataReceived(subscriber: SubscriberKit)
        fun onVideoDisabled(subscriber: SubscriberKit, reason: String)
        fun onVideoEnabled(subscriber: SubscriberKit, reason: String)
        fun onVideoDisableWarning(subscriber: SubscriberKit)
        fun onVideoDisableWarningLifted(subscriber: SubscriberKit)
    }

    fun setSubscriberListener(listener: SubscriberListener?) { this.listener = listener }

    /**
     * The video listener is kept but never called, so no video events arrive.
     */
    fun setVideoListener(listener: VideoListener?) { videoListener = listener }
}

class Subscriber private constructor(context: Context, stream: Stream) : SubscriberKit(context, stream) {
    class Builder(private val context: Context, private val stream: Stream) {
        fun build() = Subscriber(context, stream)
    }
}
