/*
 * Holds an optional message from the "error_message" key, defaulting to null.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BasicError(
    @Json(name = "error_message") val errorMessage: String? = null
)
