/*
 * Wraps an optional CanceledState under the JSON key "encounter" and defaults it to a fresh
 * CanceledState.
 */
package com.welnevan.androidsdk.eventstream.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExitEncounterQueue(
        @Json(name = "encounter")
        val encounter : CanceledState? = CanceledState(),
)
