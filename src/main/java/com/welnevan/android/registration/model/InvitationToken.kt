/*
 * Carries an invitation token, which is mapped to the invitation_token key in JSON.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitationToken(
        @Json(name = "invitation_token")
        var invitationToken: String = "")
