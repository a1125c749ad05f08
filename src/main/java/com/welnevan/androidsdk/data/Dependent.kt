/*
 * Models a dependent patient read from JSON and passes its id, initials, name parts and image URL
 * to User with type UserType.Patient. The allergy, history, medication and physician strings
 * default to empty, so they stay blank when their values are not supplied. The profile getter maps
 * UserProfile fields onto these properties.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.shared.data.UserProfile
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Dependent(
    @Json(name = "id")
    val id: String,
    @Json(name = "name")
    val fullLegalName: String,
    @Json(name = "initials")
    val initials: String? = "",
    @Json(name = "first_name")
    var firstName: String,
    @Json(name = "last_name")
    var lastName: String,
    @Json(name = "gender")
    var gender: String,
    @Json(name = "dob")
    var dob: String,
    @Json(name = "streams")
    var streams: List<Stream>,
    @Json(name = "allergies")
    var allergies: String = "",
    @Json(name = "history")
    var history: String = "",
    @Json(name = "medications")
    var medications: String = "",
    @Json(name = "primary_care_physician")
    var pcp: String = "",
    @Json(name = "profile_image_url")
    val profileImageUrl: String
) : User(
    _id = id,
    _initials = initials,
    _firstName = firstName,
    _lastName = lastName,
    _fullLegalName = fullLegalName,
    _type = UserType.Patient,
    _profileImageUrl = profileImageUrl
) {
    var redDot: Boolean = false
    var displayFirstName: String? = ""

    /**
     * Looks up the stored value behind a UserProfile.Field so one call can serve each profile
     * field. Any field not listed yields an empty string rather than null.
     */
    fun getValueForField(field: UserProfile.Field) =
        when (field) {
            UserProfile.Field.FIRST_NAME -> firstName
            UserProfile.Field.LAST_NAME -> lastName
            UserProfile.Field.DOB -> dob
            UserProfile.Field.GENDER -> gender
            UserProfile.Field.MED_ALLERGIES -> allergies
            UserProfile.Field.MED_HISTORY -> history
            UserProfile.Field.MED_MEDICATIONS -> medications
            UserProfile.Field.MED_PCP -> pcp
            else -> ""
        }
}
