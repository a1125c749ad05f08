/*
 * Describes a message sender whose fields all have defaults, so any key may be absent from the
 * JSON. Its values are passed to User, with name becoming _fullLegalName.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageParticipant(
        @Json(name = "id")
        var id: String = "",
        @Json(name = "name")
        val name: String = "",
        @Json(name = "initials")
        val initials: String? = "",
        @Json(name = "type")
        val type: UserType = UserType.Patient,
        @Json(name = "profile_image_url")
        val profileImageUrl: String = "",
        @Json(name = "pronouns")
        val pronouns: String? = ""
) : User(id, initials, _fullLegalName = name, _type = type, _profileImageUrl = profileImageUrl,
        _pronouns = pronouns)
