/*
 * Token request that passes "client_credentials" and "registration" to the ClientTokenRequest
 * constructor.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegistrationTokenRequest : ClientTokenRequest("client_credentials", "registration")
