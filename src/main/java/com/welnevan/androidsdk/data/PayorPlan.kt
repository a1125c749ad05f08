/*
 * Models a payor plan: name, copay message and nested Payor are required, while subscriber ID
 * defaults to null when absent.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PayorPlan(
    @Json(name = "subscriber_id") val subscriberId: String? = null,
    @Json(name = "name") val name: String,
    @Json(name = "copay_message") val copayMessage: String,
    @Json(name = "payor") val payor: Payor
)
