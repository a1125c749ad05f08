/*
 * Models a payor: subscriber ID label and name are required, while the card image URL and
 * description default to null when absent from JSON.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Payor(
    @Json(name = "subscriber_id_display_label") val subscriberIdDisplayLabel: String,
    @Json(name = "name") val name: String,
    @Json(name = "card_image_url") val cardImageUrl: String? = null,
    @Json(name = "card_image_description") val cardImageDescription: String? = null
)
