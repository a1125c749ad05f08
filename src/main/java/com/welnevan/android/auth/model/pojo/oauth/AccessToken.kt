/*
 * Moshi model of an OAuth token response, where an absent expires_in defaults to
 * DEFAULT_EXPIRATION, which evaluates to 5184000.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

/**
 * POJO object for OAuth access token responses.
 */

@JsonClass(generateAdapter = true)
data class AccessToken(
   var access_token: String = "",
   var token_type: String = "",
   var expires_in: Int = DEFAULT_EXPIRATION
) {
    companion object {
        const val DEFAULT_EXPIRATION = 60 * 60 * 24 * 60
    }
}
