/*
 * Reply holding a password policy and a terms-of-service URL, each defaulting to empty when its
 * key is absent.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PasswordEditResponse(
        @Json(name = "password_policy") var passwordPolicy : String = "",

        @Json(name = "tos_url") var termsOfService : String = ""
)
