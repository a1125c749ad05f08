/*
 * Outcome of a resend: success, in progress, or failure with an optional message.
 */
package com.welnevan.android.resend.model

sealed class ResendInvitationResult {
    object Success : ResendInvitationResult()

    object InProgress : ResendInvitationResult()

    data class Failure(val message: String = "") : ResendInvitationResult()
}
