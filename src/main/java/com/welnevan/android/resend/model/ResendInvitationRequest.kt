/*
 * Request body holding one email, with a Moshi-generated JSON adapter.
 */
package com.welnevan.android.resend.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResendInvitationRequest(
    var email: String
)
