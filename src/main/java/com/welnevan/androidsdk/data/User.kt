/*
 * Defines the user model read from JSON, plus two extension checks on its role.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi uses the generated UserJsonAdapter for this class. initials, the name parts and pronouns
 * become an empty string only when their key is absent; an explicit JSON null stays null.
 */
@JsonClass(generateAdapter = true)
open class User(
    @Json(name = "id") val _id: String,
    @Json(name = "initials") val _initials: String? = "",
    @Json(name = "display_first_name") val _displayFirstName: String? = "",
    @Json(name = "first_name") val _firstName: String? = "",
    @Json(name = "last_name") val _lastName: String? = "",
    @Json(name = "name") val _fullLegalName: String,
    @Json(name = "type") val _type: UserType,
    @Json(name = "profile_image_url") val _profileImageUrl: String,
    @Json(name = "pronouns") val _pronouns: String? = ""
)

/**
 * isDoctor and isPatient are both false for System, Invitation and ProviderGroup users.
 */
val User.isDoctor: Boolean
    get() = _type == UserType.Doctor

val User.isPatient: Boolean
    get() = _type == UserType.Patient
