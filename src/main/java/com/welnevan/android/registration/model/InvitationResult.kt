/*
 * Reports the outcome of an invitation. invitationSuccess fills ownerAttributes, tos, passPolicy
 * and termsAndAgreements and leaves the message null, while failure keeps only the message and
 * sets every other field null.
 */
package com.welnevan.android.registration.model

data class InvitationResult(
        val invitationSuccess: Boolean,
        val ownerAttributes: OwnerAttributes?,
        val message: String?,
        val tos: String?,
        val passPolicy: String?,
        val termsAndAgreements: TermsAndAgreements?
){

    companion object {
        @JvmStatic
        fun invitationSuccess(ownerAttributes: OwnerAttributes?, tos: String?, passwordPolicy: String?, termsAndAgreements: TermsAndAgreements?) = InvitationResult(invitationSuccess = true, ownerAttributes = ownerAttributes, message = null, tos = tos, passPolicy = passwordPolicy, termsAndAgreements = termsAndAgreements)

        @JvmStatic
        fun failure(message: String?) = InvitationResult(invitationSuccess = false, ownerAttributes = null, message = message, tos = null, passPolicy = null, termsAndAgreements = null)
    }
}
