/*
 * Lists the kinds this value can take in JSON, each matched to the string in its @Json annotation.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json

/**
 * Moshi's enum adapter maps JSON strings to these constants, and a string that is not listed fails
 * to decode.
 */
enum class Type {
    @Json(name = "Message")
    Message,
    @Json(name = "Progress")
    Progress,
    @Json(name = "Appointment")
    Appointment,
    @Json(name = "Encounter")
    Encounter,
    @Json(name = "PreEncounterAlert")
    PreEncounterAlert,
    @Json(name = "AssessmentResult")
    AssessmentResult,
    @Json(name = "Error")
    Error,
    @Json(name = "Universal")
    Universal,
    @Json(name = "AutomatedMessage")
    AutomatedMessage

}
