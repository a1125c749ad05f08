/*
 * Mutable record whose generated JSON adapter applies these defaults to any keys missing from the
 * input.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class ProgressNote(
    var id: String = "",
    var reason: String? = null,
    var body: String? = null,
    var encounterId: String? = null,
    var createdAt: DateTime? = null,
    var updatedAt: DateTime? = null
)
