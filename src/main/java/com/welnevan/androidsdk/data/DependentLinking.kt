/*
 * Data class whose Moshi-generated adapter maps each property to the JSON key named in its @Json
 * annotation.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DependentLinking(
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "dob") val dob: String,
    @Json(name = "zipcode") val zipcode: String,
    @Json(name = "agree_to_dependent_care_agreement") val userAgreement: Boolean
)
