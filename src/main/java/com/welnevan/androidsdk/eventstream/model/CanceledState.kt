/*
 * Holds a state string that defaults to "canceled" and is serialized under the JSON key "state".
 */
package com.welnevan.androidsdk.eventstream.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CanceledState(
    @Json(name = "state")
    val state : String = "canceled"
)
