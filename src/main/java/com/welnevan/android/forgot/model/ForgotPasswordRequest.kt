/*
 * Request body that carries one Patient under a single patient field.
 */
package com.welnevan.android.forgot.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForgotPasswordRequest(var patient: Patient)
