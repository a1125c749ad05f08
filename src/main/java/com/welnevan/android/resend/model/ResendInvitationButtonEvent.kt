/*
 * Trims the entered email and accepts it only if it is non-empty and matches the device email
 * pattern.
 */
package com.welnevan.android.resend.model

import app.ext.DeviceHelper

class ResendInvitationButtonEvent(emailAddress: String) {
    val email: String = emailAddress.trim().toString()

    fun isValidEmail(): Boolean {
        return email.isNotEmpty() && DeviceHelper.emailPattern.matcher(email).matches()
    }
}
