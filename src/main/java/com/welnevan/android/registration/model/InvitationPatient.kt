/*
 * Wraps the owner attributes that are read from a patient's owner_attributes JSON key.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitationPatient(
  @Json(name = "owner_attributes")
  val ownerAttributes: OwnerAttributes
)
