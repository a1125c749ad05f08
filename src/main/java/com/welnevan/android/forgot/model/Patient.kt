package com.welnevan.android.forgot.model

import com.squareup.moshi.JsonClass

/**
 * The "patient" object of the forgot-password request; PatientJsonAdapter reads and writes it.
 */
@JsonClass(generateAdapter = true)
data class Patient(var email: String)
