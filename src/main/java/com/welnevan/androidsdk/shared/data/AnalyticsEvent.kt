/*
 * Pairs an event name with its metadata, written as the JSON keys event_name and metadata.
 */
package com.welnevan.androidsdk.shared.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyticsEvent(
    @Json(name = "event_name")
    val eventName: String,
    @Json(name = "metadata")
    val meta: Map<String, Any?>,
)
