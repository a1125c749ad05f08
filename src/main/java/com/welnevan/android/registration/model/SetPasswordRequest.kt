/*
 * Carries a password and its confirmation; JSON keys match the property names.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetPasswordRequest(
    var password: String,
    var confirmPassword: String
)
