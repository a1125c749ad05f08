/*
 * Login request body with required, mutable email and password strings.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SdkAccessTokenRequest(
    var email: String,
    var password: String
)
