/*
 * A token response bound to three JSON keys, each with a default when absent.
 */
package com.welnevan.androidsdk.session.pojo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessToken(
    @Json(name = "access_token") var accessToken: String = "",
    @Json(name = "token_type") var tokenType: String = "",
    @Json(name = "expires_in") var expiresIn: Int = 5184000
) {
    /**
     * An empty companion, giving a place to hang extension functions.
     */
    companion object
}
