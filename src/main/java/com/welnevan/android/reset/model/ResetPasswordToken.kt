package com.welnevan.android.reset.model

import com.squareup.moshi.Json

/**
 * The token a reset-password link carries; empty when the link has none.
 */
data class ResetPasswordToken(
        @Json(name = "reset_password_token")
        var resetPasswordToken: String = "")
