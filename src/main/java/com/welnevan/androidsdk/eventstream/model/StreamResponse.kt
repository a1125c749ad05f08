/*
 * Holds a page of events read from the JSON "data" array, defaulting to empty, plus optional Links
 * read from "next".
 */
package com.welnevan.androidsdk.eventstream.model

import com.welnevan.androidsdk.data.Message
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamResponse(
        @Json(name = "data")
        val events : List<Message> = emptyList(),
        @Json(name = "next")
        val links : Links? = null,
)
