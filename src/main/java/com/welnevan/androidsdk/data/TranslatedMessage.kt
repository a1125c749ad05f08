/*
 * Holds a translated message decoded by Moshi, with snake_case JSON keys mapped through @Json.
 * Every property except messageId has a default, and createdAt and updatedAt take the current time
 * when the object is built.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class TranslatedMessage (
    var id: Int = -1,
    var body: String = "",
    @Json(name = "created_at") var createdAt: DateTime = DateTime.now(),
    var headline: String? = null,
    @Json(name = "language_code") var languageCode: String? = null,
    @Json(name = "message_id") var messageId: Int,
    val metadata: MessageMetaData? = null,
    @Json(name = "updated_at") var updatedAt: DateTime = DateTime.now()
)
