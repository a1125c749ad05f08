/*
 * Holds five string fields of a video session; the @Json annotations map snake_case JSON keys onto
 * the camelCase properties.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoSession(
  var id: String? = null,
  @Json(name = "session_id")
  var sessionId: String = "",
  @Json(name = "stream_id")
  var streamId: String = "",
  var token: String = "",
  @Json(name = "api_key")
  var apiKey: String = ""
)
