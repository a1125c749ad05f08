/*
 * Holds an error's optional id and message, both decoded from JSON.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMeta(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "message")
    val message: String? = null
)
