/*
 * Represents a response body with no fields; any JSON object maps to it.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmptyResponse
