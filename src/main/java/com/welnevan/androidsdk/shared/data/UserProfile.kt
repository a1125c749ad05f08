/*
 * Holds a user's profile as read from JSON through a Moshi-generated adapter, and passes the
 * identity fields up to User. Lookups are keyed by the nested Field enum: getValueForField returns
 * a field's text form, and getListValueForField returns its multi-valued form. Each Field constant
 * also carries a string resource id. Fields that have no mapping in a lookup are logged through
 * Logger and yield null.
 */
package com.welnevan.androidsdk.shared.data

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.PayorPlan
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.data.UserType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.welnevan.androidsdk.R.string as StringIds
import logging.Logger
import java.util.Locale

/**
 * Data-model class that represents the user's profile. The `var` fields are the ones that
 * can be updated from any caller.
 */
@JsonClass(generateAdapter = true)
data class UserProfile(
    @Json(name = "id") val id: String,
    @Json(name = "credential_id") var credentialId: String,
    @Json(name = "first_name") var firstName: String = "",
    @Json(name = "last_name") var lastName: String = "",
    @Json(name = "email") var email: String = "",
    @Json(name = "name") val fullLegalName: String = "",
    @Json(name = "type") val type: UserType,
    @Json(name = "initials") val initials: String? = "",
    @Json(name = "dob") var dob: String = "",
    @Json(name = "history") var history: String = "",
    @Json(name = "medications") var medications: String = "",
    @Json(name = "allergies") var allergies: String = "",
    @Json(name = "zipcode") var zipcode: String = "",
    @Json(name = "phone") var phone: String = "",
    @Json(name = "dependents") var dependents: MutableList<Dependent> = mutableListOf(),
    @Json(name = "streams") var streams: MutableList<Stream> = mutableListOf(),
    @Json(name = "primary_care_physician") var primaryCarePhysician: String? = "",
    @Json(name = "tracker_id") var analyticsTrackerId: String? = "",
    @Json(name = "profile_image_url") val profileImageUrl: String = "",
    @Json(name = "agree_to_marketing_push_notifications") val agreeToMarketingPush: Boolean? = null,
    @Json(name = "registration_age") val maxDependentRegistrationAge: Int? = null,
    @Json(name = "current_location") val currentLocation: String? = null,
    @Json(name = "gender_identity") val genderIdentity: MutableList<String>? = null,
    @Json(name = "display_first_name") val displayFirstName: String? = null,
    @Json(name = "pronouns") val pronouns: String? = null,
    @Json(name = "payor_plans") val payorPlans: List<PayorPlan> = mutableListOf(),
    @Json(name = "race_or_ethnicity") val raceOrEthnicity: MutableList<String>? = mutableListOf(),
    @Json(name = "preferences") val preferences: UserPreferences? = null,
) : User(id, initials, displayFirstName, firstName, lastName, fullLegalName, type, profileImageUrl, pronouns) {

    // This property is declared in the class body, not the constructor, so data-class equals,
    // hashCode, copy and toString ignore it.
    var gender: String = ""
        set(value) {
            // The value is lowercased with a fixed locale so the result does not depend on the
            // device locale, for example "Female" becomes "female".
            field = value.lowercase(Locale.US)
        }

    // This is recomputed on every read from the current streams list.
    val hasActiveStream: Boolean
        get() {
            // The loop has no early exit, so it always scans the whole list. The result is true if
            // any stream is active, and an empty list gives false.
            var hasActiveStream = false
            for (stream in streams) {
                if (stream.isActive) {
                    hasActiveStream = true
                }
            }
            return hasActiveStream
        }

    /**
     * Returns the appropriate value set on the user object for the given [field] or null if
     * there is no appropriate value for that state.
     */
    fun getValueForField(field: Field): String? {
        // Nullable properties such as displayFirstName, pronouns and primaryCarePhysician can make
        // this return null even for a handled field.
        return when (field) {
            Field.FIRST_NAME -> firstName
            Field.LAST_NAME -> lastName
            Field.DISPLAY_FIRST_NAME -> displayFirstName
            Field.PRONOUNS -> pronouns
            Field.EMAIL -> email
            Field.DOB -> dob
            Field.GENDER -> gender
            Field.ZIP -> zipcode
            Field.PHONE -> phone
            Field.MED_PCP -> primaryCarePhysician
            Field.MED_ALLERGIES -> allergies
            Field.MED_HISTORY -> history
            Field.MED_MEDICATIONS -> medications
            // The nullable Boolean is collapsed to text, so both false and null (never set) read
            // as "No".
            Field.MARKETING_MESSAGES -> if (agreeToMarketingPush == true) "Yes" else "No"
            else -> {
                // This branch covers GENDER_IDENTITY, RACE_OR_ETHNICITY, CURRENT_LOCATION and
                // PREFERRED_LANGUAGE.
                Logger.error("Cannot convert ${field.name} to String!")
                null
            }
        }
    }

    // This is the list counterpart of getValueForField. It returns the profile's own MutableList,
    // so edits through the result change this profile.
    fun getListValueForField(field: Field): MutableList<String>? {
        return when (field) {
            Field.GENDER_IDENTITY -> genderIdentity
            Field.RACE_OR_ETHNICITY -> raceOrEthnicity
            else -> {
                // Every Field other than the two list fields lands here, for example EMAIL logs an
                // error and returns null.
                Logger.error("Cannot convert ${field.name} to list of Strings!")
                null
            }
        }
    }

    // Each constant pairs a profile field with a string resource id from StringIds. The two lookup
    // methods decide which properties each constant reads.
    enum class Field(val resId: Int) {
        FIRST_NAME(StringIds.fieldFirstName),
        LAST_NAME(StringIds.fieldLastName),
        DISPLAY_FIRST_NAME(StringIds.fieldDisplayFirstName),
        PRONOUNS(StringIds.fieldPronouns),
        GENDER_IDENTITY(StringIds.fieldGenderIdentity),
        RACE_OR_ETHNICITY(StringIds.fieldRaceOrEthnicity),
        EMAIL(StringIds.fieldEmail),
        DOB(StringIds.fieldDob),
        GENDER(StringIds.fieldGender),
        ZIP(StringIds.fieldZip),
        PHONE(StringIds.fieldPhone),
        MARKETING_MESSAGES(StringIds.fieldMarketingMessages),
        MED_ALLERGIES(StringIds.fieldMedAllergies),
        MED_HISTORY(StringIds.fieldMedHistory),
        MED_MEDICATIONS(StringIds.fieldMedMedications),
        MED_PCP(StringIds.fieldMedPcp),
        CURRENT_LOCATION(StringIds.fieldCurrentLocation),
        PREFERRED_LANGUAGE(StringIds.fieldPreferredLanguage)
    }
}
