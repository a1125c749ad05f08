/*
 * Every toString call embeds a new random UUID, so two renderings of one message differ.
 */
package app.websocket

import java.util.UUID

data class TypingMessage(
    private val name: String,
    private val streamId: String,
) {
    override fun toString() =
        """{"publish":[{"channel":"stream:$streamId","data":{"name":"$name"},"event":"message:typing","id":"${UUID.randomUUID()}"}]}"""
}
