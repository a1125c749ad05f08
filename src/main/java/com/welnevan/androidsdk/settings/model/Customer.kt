/*
 * Holds a customer's settings as read from JSON by a Moshi-generated adapter, with each snake_case
 * key mapped to a property.
 */
package com.welnevan.androidsdk.settings.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a key missing from the JSON keeps it: empty text or null flags.
 * An explicit JSON null still gives null.
 */
@JsonClass(generateAdapter = true)
data class Customer(
    @Json(name = "id") val id: String? = "",
    @Json(name = "is_dependent_linking_enabled") val isDependentLinkingEnabled: Boolean? = null,
    @Json(name = "is_patient_settings_visible") val isPatientSettingsVisible: Boolean? = null,
    @Json(name = "name") val name: String? = "",
    @Json(name = "patient_concern_hotline") val patientConcernHotLine: String? = "",
    @Json(name = "support_email") val supportEmail: String? = "",
    @Json(name = "terms_of_service") val termsOfServiceUrl: String? = "",
    @Json(name = "privacy_policy") val privacyPolicyUrl: String? = "",
    @Json(name = "show_demographic_data") val showDemographicData: Boolean? = null,
    @Json(name = "delete_account_legal_text") val deleteAccountLegalText: String? = ""
)
