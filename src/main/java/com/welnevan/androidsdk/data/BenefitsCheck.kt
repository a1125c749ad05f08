/*
 * Carries the required subscriber id, read from and written to "subscriber_id".
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BenefitsCheck(@Json(name = "subscriber_id") val subscriberId: String)
