/*
 * Lists the user roles accepted in JSON, each read from the string in its @Json annotation.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.Json

enum class UserType {
    @Json(name = "Patient")
    Patient,
    @Json(name = "Doctor")
    Doctor,
    @Json(name = "System")
    System,
    @Json(name = "Invitation")
    Invitation,
    @Json(name = "ProviderGroup")
    ProviderGroup,
}
