package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Error response for a plan that is outside its service hours.
**/
@JsonClass(generateAdapter = true)
data class PlanOutOfServiceHoursError (
    @Json(name = "errors") val errors: List<BaseError>? = emptyList(),
    @Json(name = "meta") val meta: ErrorMeta? = null
)
