/*
 * Holds a trimmed email address and checks that it is non-empty and matches the shared email
 * pattern.
 */
package com.welnevan.android.forgot.model

import app.ext.DeviceHelper

class ForgotPasswordButtonEvent(emailAddress: String) {
    val email: String = emailAddress.trim()

    fun isValidEmail(): Boolean {
        return email.isNotEmpty() && DeviceHelper.emailPattern.matcher(email).matches()
    }
}
