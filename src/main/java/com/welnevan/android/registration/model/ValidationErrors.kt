package com.welnevan.android.registration.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Used to parse ValidationMap into as object which carries the error message
 */
@JsonClass(generateAdapter = true)
data class ValidationErrors(
    @Json(name = "error_message")
    var error: String? = null
)
