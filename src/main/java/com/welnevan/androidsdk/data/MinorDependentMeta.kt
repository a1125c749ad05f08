/*
 * Data holder for two optional strings, id and message, both defaulting to null.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MinorDependentMeta(val id: String? = null, val message: String? = null)
