package app.websocket

/**
 * An event that could be dispatched from the web socket connection.
 */
sealed class WebsocketEvent {

    /**
     * The web socket has posted a message.
     */
    data class OnMessage(val message: String) : WebsocketEvent()

    /**
     * The web socket is attempting to reconnect.
     */
    data class Reconnecting(val inSeconds: Long = 0) : WebsocketEvent()
}
