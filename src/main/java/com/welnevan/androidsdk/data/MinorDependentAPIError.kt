/*
 * Data holder for an optional MinorDependentMeta, null unless JSON supplies one.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MinorDependentAPIError(val meta: MinorDependentMeta? = null)
