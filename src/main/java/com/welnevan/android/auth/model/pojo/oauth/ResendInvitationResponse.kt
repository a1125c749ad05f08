/*
 * Response type with no properties, so any JSON object maps to it.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResendInvitationResponse
