/*
 * Holds a doctor record mapped from snake_case JSON keys; id, initials, name and image URL also go
 * to the User superclass, tagged UserType.Doctor.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Doctor(
    @Json(name = "id") val id: String,
    @Json(name = "name") var name: String = "",
    @Json(name = "profile_image_url") val profileImageUrl: String,
    @Json(name = "initials") val initials: String? = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "bio") val bio: String = ""
) : User(id, initials, _fullLegalName = name, _type = UserType.Doctor, _profileImageUrl = profileImageUrl)
