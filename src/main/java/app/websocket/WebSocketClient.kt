/*
 * Keeps one OkHttp web socket open for the session and reconnects it after a growing delay.
 * connect and disconnect flip the connected flag on the main thread, and that flag gates socket
 * creation, reconnect scheduling and the Disconnected state. The OkHttp callbacks read connected
 * and authFailed to decide whether to reconnect. Text frames are republished on events. Close
 * codes 4001 and 4022 stop close and failure reconnects until the next successful open. A recovery
 * certificate from the session goes into the pinner of every later socket. setUrl must run before
 * connect, because createSocket throws without a URL.
 */
package app.websocket

import android.annotation.SuppressLint
import app.events.AppAction.FetchProfile
import app.events.AppAction.Pause
import app.events.AppAction.ReconnectWithRecoveryCertificate
import app.events.AppAction.UiEffect
import app.events.ChatState.Connection2
import app.ext.buildCertificatePinner
import app.ext.disposeAll
import app.messaging.ApiClient
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.session.SdkSession
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import logging.Logger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import session.Session2
import java.io.EOFException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException

private const val WEB_SOCKET_TAG = "WebSocket"
/**
 * The delay ceiling, used once retryCount reaches 5.
 */
private const val MAX_BACKOFF_SECONDS = 20L

class WebSocketClient constructor(
    private val session: Session2,
) : WebSocketListener() {

    /**
     * Must be non-empty before createSocket runs; changing it through setUrl rebuilds the socket.
     */
    private var url: String? = null
    private var listener: WebSocketEventListener? = null

    /**
     * True between connect and disconnect, meaning a live socket is wanted. While it is false,
     * createSocket opens nothing, scheduleReconnect returns at once and emitDisconnected posts
     * nothing.
     */
    private var connected = false
    /**
     * Set by close code 4001 or 4022 and cleared only in onOpen. While it is set, onClosed and the
     * generic branch of onFailure skip reconnecting.
     */
    private var authFailed = false
    /**
     * The running countdown. A new one starts only when this is null or disposed, and disconnect
     * disposes it.
     */
    private var reconnectDisposable: Disposable? = null
    /**
     * Attempts since the last successful open. It selects the delay in backoffSeconds, and onOpen
     * resets it to 0.
     */
    private var retryCount = 0

    /**
     * Taken from the first ReconnectWithRecoveryCertificate action and passed to
     * buildCertificatePinner on every later socket creation.
     */
    private var recoveryCert: String? = null

    /**
     * Null before connect, after disconnect, or when creation threw; send then does nothing.
     */
    private var socket: WebSocket? = null

    private val subscriptions = arrayListOf<Disposable>()

    /**
     * A PublishSubject, so subscribers see only frames that arrive after they subscribe. events
     * exposes it as a plain Observable, so outside code cannot push into it.
     */
    private val eventsSubject = PublishSubject.create<WebsocketEvent>()
    val events: Observable<WebsocketEvent> = eventsSubject

    /**
     * Removes this WebSocketClient's subscriptions to a [Session2].
     */
    fun disposeSubscriptions() {
        disposeAll(subscriptions)
    }

    /**
     * Disconnects from the web socket, any reconnection effort is also cancelled.
     */
    @SuppressLint("CheckResult")
    fun disconnect() {
        // Observable.just with main-thread scheduling runs the teardown on the Android main
        // thread, the same thread connect uses for its flag change.
        Observable.just(true)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Logger.tag(WEB_SOCKET_TAG).debug("Closing connection and destroying web socket, Web Socket Instance: ${socket.toString()}")
                // Cleared before cancelling, so any close or failure callback that follows neither
                // posts Disconnected nor schedules a reconnect.
                connected = false
                reconnectDisposable?.dispose()
                socket?.cancel()
                socket = null
            }
    }

    /**
     * Connects to the web socket.
     */
    @SuppressLint("CheckResult")
    fun connect() {
        Observable.just(true)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Set before createSocket, which opens nothing while the flag is false.
                connected = true
                createSocket()
            }
    }

    /**
     * When connected, replaces any existing socket with a new one. A creation error is logged and
     * leaves socket null.
     */
    private fun createSocket() {
        // This check sits outside the try, so a missing URL throws to the caller instead of being
        // logged.
        if (url.isNullOrEmpty()) {
            throw IllegalStateException("No URL set for the web socket. You must set a URL before creating it.")
        }

        try {
            if (connected) {
                // The old socket is cancelled and dropped before the new one opens, so the client
                // never holds two.
                if (socket != null) {
                    Logger.tag(WEB_SOCKET_TAG).debug("Destroying web socket... Web Socket Instance: ${socket.toString()}")
                    socket?.cancel()
                    socket = null
                }
                Logger.tag(WEB_SOCKET_TAG).debug("Initializing web socket...")
                socket = ApiClient.openWebSocket(this, buildCertificatePinner(recoveryCert, session))
                Logger.tag(WEB_SOCKET_TAG).debug("New Web Socket Instance: ${socket.toString()}")
            }
        } catch (e: Exception) {
            Logger.tag(WEB_SOCKET_TAG).error(e, "There was an issue initializing the socket from factory...")
        }
    }

    /**
     * Codes 4001 and 4022 block later close and failure reconnects through authFailed, reset the
     * UI through SdkSession and report an authentication error. Other codes do nothing here.
     */
    private fun handleCloseCode(code: Int) {
        // Close codes that signal an authentication failure
        if (code == 4001 || code == 4022) {
            authFailed = true
            SdkSession.dispatchAction(UiEffect.Reset)
            SdkSession.postEvent(CirrusEvents.AUTHENTICATION_ERROR)
        }
    }

    private fun scheduleReconnect() {
        // Returns when no connection is wanted or a countdown is already running, so a close and a
        // failure on the same socket start at most one attempt.
        if (!connected || reconnectDisposable != null && !reconnectDisposable!!.isDisposed) return

        // For example, with retryCount 2 the delay is 5 seconds.
        val back = backoffSeconds()

        Logger.tag(WEB_SOCKET_TAG).debug("Reconnecting web socket, Web Socket Instance: ${socket.toString()}")
        session.setState(Connection2.Reconnecting(back))

        // Zipping range(0, back) with a one-second interval emits back, back-1 and so on down to
        // 1, one value per second, then completes. For back 5, the state is 5 at once and again at
        // 1 s, then 4, 3, 2 and 1, and the completion handler runs at about 5 s. For back 0 the
        // range is empty, so completion fires at once and the retry is immediate.
        reconnectDisposable =
            Observable.zip(Observable.range(0, back.toInt()), Observable.interval(1, TimeUnit.SECONDS))
            { i, _ -> back - i }
                .subscribe({ session.setState(Connection2.Reconnecting(it)) }, { Logger.tag(WEB_SOCKET_TAG).error(it) }) {
                    // Completion posts 0, counts the attempt and rebuilds the socket. createSocket
                    // still opens nothing if connected was cleared in the meantime.
                    session.setState(Connection2.Reconnecting(0))
                    ++retryCount
                    createSocket()
                    Logger.tag(WEB_SOCKET_TAG).debug("Reconnect attempt $retryCount")
                }
    }

    /**
     * Returns the delay in seconds before the next reconnect attempt, based upon the retry count.
     */
    private fun backoffSeconds(): Long = when (retryCount) {
        // retryCount 0 to 4 maps to 0, 2, 5, 10 and 15 seconds; from 5 on the delay stays at
        // MAX_BACKOFF_SECONDS.
        0 -> 0
        1 -> 2
        2 -> 5
        3 -> 10
        4 -> 15
        else -> MAX_BACKOFF_SECONDS
    }

    /**
     * Posts only while a connection is still wanted, so a deliberate disconnect leaves the state
     * untouched.
     */
    private fun emitDisconnected() {
        if (connected) session.setState(Connection2.Disconnected)
    }

    /**
     * Establishes an internal [Session2] subscription to control the web socket behavior.
     */
    fun observeSession() {
        // Drops earlier subscriptions first, so calling this again does not handle each action
        // twice.
        disposeAll(subscriptions)

        subscriptions += session.observeActions()
            .ofType(ReconnectWithRecoveryCertificate::class.java).subscribe {
                // Only the first certificate is taken. Once recoveryCert holds a non-blank value,
                // later actions are ignored.
                if (recoveryCert.isNullOrBlank()) {
                    Logger.debug("Attempting to reconnect Web Socket with recovery cert...")
                    recoveryCert = it.certSHA256Fingerprint
                    // Unlike the close and failure paths, this one ignores authFailed. It still
                    // returns early if no connection is wanted or a countdown is running.
                    scheduleReconnect()
                    session.dispatchAction(FetchProfile(notifyClient = true))
                }
            }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        Logger.tag(WEB_SOCKET_TAG).debug("Web socket is closed, code: $code, reason: $reason, Web Socket Instance: ${socket.toString()}")
        // Runs before the reconnect check, so Disconnected is posted even when authFailed blocks
        // the retry.
        emitDisconnected()
        if (!authFailed) scheduleReconnect()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        Logger.tag(WEB_SOCKET_TAG).debug("Closing web socket... code: $code, reason: $reason, Web Socket Instance: ${socket.toString()}")
        // When the server closes, OkHttp calls onClosing before onClosed, so authFailed is already
        // set when onClosed decides whether to reconnect.
        handleCloseCode(code)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        // EOF and socket exceptions are only logged; they neither change state nor schedule a
        // reconnect.
        when (t) {
            is EOFException -> Logger.tag(WEB_SOCKET_TAG).warn("End of File Exception: ${t.message}, Web Socket Instance: ${socket.toString()}")
            is SocketException -> Logger.tag(WEB_SOCKET_TAG).warn("SocketException: ${t.message}, Web Socket Instance: ${socket.toString()}")
            is SSLPeerUnverifiedException -> {
                Logger.tag(WEB_SOCKET_TAG).warn("SSLPeerUnverifiedException: ${t.message}. Web Socket Instance: ${socket.toString()}")
                // A pin mismatch pauses the session instead of retrying.
                session.dispatchAction(Pause)
            }
            else -> {
                Logger.tag(WEB_SOCKET_TAG).warn("The web socket encountered an error: ${t.message}. Web Socket Instance: ${socket.toString()}")
                // Other errors reconnect unless auth failed, and CONNECTION_ERROR is posted either
                // way.
                if (!authFailed) {
                    emitDisconnected()
                    scheduleReconnect()
                }
                session.postEvent(CirrusEvents.CONNECTION_ERROR)
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        // Binary frames are only logged and never reach events.
        Logger.tag(WEB_SOCKET_TAG).debug("onMessage 2: $bytes, Web Socket Instance: ${socket.toString()}")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        Logger.tag(WEB_SOCKET_TAG).debug("Received message from websocket: $text, Web Socket Instance: ${socket.toString()}")

        if (listener == null) {
            Logger.tag(WEB_SOCKET_TAG).info("No event listener set on the web socket connection")
        }

        // Published whether or not a listener is set.
        eventsSubject.onNext(WebsocketEvent.OnMessage(text))
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        Logger.tag(WEB_SOCKET_TAG).debug("Connected to websocket, Web Socket Instance: ${socket.toString()}")
        // A successful open brings the next delay back to 0 seconds and clears authFailed, which
        // re-enables close and failure reconnects.
        retryCount = 0
        authFailed = false
        session.setState(Connection2.Connected)
    }

    fun send(event: String) {
        Logger.tag(WEB_SOCKET_TAG).debug("Sending Web Socket Event: $event")
        // Does nothing when there is no socket.
        socket?.send(event)
    }

    fun setListener(listener: WebSocketEventListener?) {
        this.listener = listener
    }

    fun setUrl(url: String) {
        if (url.isEmpty()) {
            throw IllegalArgumentException("Web socket base URL cannot be empty")
        }
        val oldUrl = this.url
        this.url = url

        // Setting the same URL again does nothing; a new URL rebuilds the socket at once, but only
        // if a connection is wanted.
        if (url != oldUrl) {
            createSocket()
        }
    }
}
