/*
 * Request body holding the one required, mutable token string.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RevokeTokenRequest(
        var token: String
)
