/*
 * Mutable pair holding the entered password and its confirmation.
 */
package com.welnevan.android.reset.model

class ResetPasswordButtonEvent(
    var password: String,
    var passwordConfirm: String
)
