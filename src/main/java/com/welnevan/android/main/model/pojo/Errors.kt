/*
 * Holds the base error strings, defaulting to an empty list when absent.
 */
package com.welnevan.android.main.model.pojo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Errors (
    var base: List<String> = ArrayList()
)
