package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * POJO object for errors
 */

@JsonClass(generateAdapter = true)
data class HandledHttpError(
   @Json(name = "error_title") val errorTitle: String? = null,
   @Json(name = "error_message") val errorMessage: String? = null
)
