/*
 * Wraps the optional message read from a JSON object's "base" key.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseError(@Json(name = "base") val errorMessage: String?)
