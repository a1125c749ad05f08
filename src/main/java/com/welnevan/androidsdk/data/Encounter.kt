/*
 * Holds an encounter linking a doctor and a patient profile. Each field is nullable and defaults
 * to null, so any subset of keys parses; the Joda DateTime fields need an adapter registered with
 * Moshi.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.shared.data.UserProfile
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class Encounter(
    @Json(name = "id") var id: String? = null,
    @Json(name = "stream_id") var streamId: String? = null,
    @Json(name = "doctor") var doctor: Doctor? = null,
    @Json(name = "patient") var patient: UserProfile? = null,
    @Json(name = "last_updated_at") var lastUpdated: DateTime? = null,
    @Json(name = "patient_waiting_since") var waitingSince: DateTime? = null,
    @Json(name = "state") var state: String? = null
)
