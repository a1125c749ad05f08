/*
 * Carries the reset token, the new password and its confirmation, mapped to snake_case JSON keys
 * for the reset request.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Credential (
    @Json(name = "reset_password_token") val token : String,
    val password: String,
    @Json(name = "password_confirmation") val passwordConfirmation : String
)
