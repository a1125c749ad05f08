/*
 * Holds the token under the JSON key access_token, defaulting to an empty string.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SdkAccessToken(
        @Json(name = "access_token")
        var accessToken: String = ""
)
