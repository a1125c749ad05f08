/*
 * Wraps a Credential so it serializes nested under a patient key.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResetPasswordRequest(val patient: Credential)
