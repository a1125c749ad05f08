/*
 * Mutable data holder with four properties, each given a default value.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PatientQueueStatus(
        var headline: String = "",
        var body: String = "",
        var position: Int = 0,
        var status: QueueStatus? = null
)
