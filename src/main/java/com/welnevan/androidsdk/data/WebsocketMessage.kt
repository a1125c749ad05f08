package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

/**
 * Missing keys fall back to empty strings or null; a message with no "data" decodes with data
 * null.
 */
@JsonClass(generateAdapter = true)
data class WebsocketMessage(
    val id: String = "",
    val channel: String = "",
    val event: String = "",
    val data: Map<String, Any>? = null,
    val error: String? = null
) {

  /**
   * Strips the prefix wherever it occurs; for "welnevan:pubsub:stream:42" this gives "42", and a
   * channel without it is returned unchanged.
   */
  val channelId: String get() = channel.replace("welnevan:pubsub:stream:", "")
}
