package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonClass

/**
 * Empty POJO object for forgot password responses.
 */
@JsonClass(generateAdapter = true)
class ForgotPasswordResponse
