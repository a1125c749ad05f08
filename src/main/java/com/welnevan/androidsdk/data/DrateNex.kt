/*
 * Survey data parsed from JSON by Moshi: questions, optional header and footer, plus post-survey
 * text, thank-you and link values.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing id, header or footer take these defaults; fields and the four snake_case keys have none,
 * so the generated adapter fails when they are absent.
 */
@JsonClass(generateAdapter = true)
data class DrateNex(
    val id: Int? = null,
    val header: String? = "",
    val fields: List<SurveyQuestion>,
    val footer: String = "",
    @Json(name="post_survey_text") val postSurveyText: String,
    @Json(name="post_survey_thank_you") val postSurveyThankYou: String,
    @Json(name="post_survey_url") val postSurveyUrl: String,
    @Json(name="post_survey_url_text") val postSurveyUrlText: String
)
