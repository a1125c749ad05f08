package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

/**
 * Alert with a header and body text, shown before an encounter.
**/
@JsonClass(generateAdapter = true)
data class PreEncounterAlert (
    val body: String = "",
    val header: String = "",
)
