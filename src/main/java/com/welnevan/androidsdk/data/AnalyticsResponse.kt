/*
 * An empty response type: any JSON object can be read into it, and none of its fields are kept.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AnalyticsResponse
