/*
 * Holds the user's preferred language, defaulting to English. Each Language's code matches its
 * JSON name.
 */
package com.welnevan.androidsdk.shared.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPreferences(
    @Json(name = "preferred_language")
    var preferredLanguage: Language? = Language.ENGLISH,
) {
    enum class Language(val code: String) {
        @Json(name = "en")
        ENGLISH("en"),

        @Json(name = "es")
        SPANISH("es");
    }
}
