/*
 * Closed set of reset outcomes: success, in progress, or failure with a message.
 */
package com.welnevan.android.forgot.model

sealed class ForgotPasswordResult {
    object Success : ForgotPasswordResult()

    object InProgress : ForgotPasswordResult()

    data class Failure(val message: String) : ForgotPasswordResult()
}
