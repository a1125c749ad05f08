/*
 * Renders the stream ids by hand as a JSON subscribe frame, prefixing each id with "stream:". For
 * ids a, b and c, toString yields {"subscribe": ["stream:a", "stream:b", "stream:c"]}.
 */
package app.websocket

data class StreamSubscribeMessage(val streamIds: List<String>) {
    override fun toString(): String =
        buildString {
            append("""{"subscribe": """)
            for (channelId in streamIds) {
                when {
                    streamIds.size == 1 -> append("""["stream:$channelId"]}""")
                    channelId == streamIds.first() && streamIds.size != 1 -> append("""["stream:$channelId"""")
                    channelId == streamIds.last() -> append(""", "stream:$channelId"]}""")
                    else -> append(""", "stream:$channelId"""")
                }
            }
        }
}
