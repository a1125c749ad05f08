/*
 * Queue states that Moshi reads and writes by their @Json names, with value holding the same
 * string for each constant.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json

enum class QueueStatus(val value: String) {
    @Json(name = "off-hours") OFF_HOURS("off-hours"),
    @Json(name = "assigned") ASSIGNED("assigned"),
    @Json(name = "unassigned") UNASSIGNED("unassigned"),
    @Json(name = "canceled") CANCELED("canceled"),
    @Json(name = "pre-assigned") PRE_ASSIGNED("pre-assigned"),
    @Json(name = "subscriber-verify") SUBSCRIBER_VERIFY("subscriber-verify"),
}
