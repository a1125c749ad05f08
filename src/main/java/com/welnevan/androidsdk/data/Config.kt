/*
 * Holds four non-null display strings, each bound to the snake_case JSON key in its annotation.
 * None has a default, so every key must be present when parsed.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Config(
    @Json(name = "inactive_stream_message") var inactiveStreamMessage: String,
    @Json(name = "encounter_welcome_message") var encounterWelcomeMessage: String,
    @Json(name = "service_hours_display") var serviceHours: String,
    @Json(name = "stream_welcome_message") var streamWelcomeMessage: String
)
