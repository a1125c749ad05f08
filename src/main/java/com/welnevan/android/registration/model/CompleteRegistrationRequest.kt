/*
 * Builds the JSON body that completes a registration. The constructor arguments are folded into
 * one nested Patient value, and that value is the class's only property, so it is the only thing
 * serialized. A null terms request leaves all six agreement flags null.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CompleteRegistrationRequest(
    attr: OwnerAttributes = OwnerAttributes(),
    token: InvitationToken = InvitationToken(),
    password: String = "",
    passwordConfirmation: String = "",
    request: TermsAndAgreementsRequest? = TermsAndAgreementsRequest()
) {
    /**
     * Only the token's invitationToken string is kept. The property is a var so the request
     * adapter can replace the patient built from default arguments with one read from JSON.
     */
    var patient: Patient = Patient(
        attr, password, passwordConfirmation, token.invitationToken,
        request?.agreeToTerms, request?.agreeToPrivacyPolicy, request?.agreeToInformedConsent,
        request?.agreeToPrivacyPractices, request?.agreeToFinancialResponsibility,
        request?.agreeToTextMessageMarketingAgreement
    )

    @JsonClass(generateAdapter = true)
    data class Patient(
        @Json(name = "owner_attributes") val attributes: OwnerAttributes,
        @Json(name = "password") val password: String,
        @Json(name = "password_confirmation") val passwordConfirmation: String,
        @Json(name = "invitation_token") val invitationToken: String,
        @Json(name = "agree_to_terms") val agreeToTerms: Boolean?,
        @Json(name = "agree_to_privacy_policy") val agreeToPrivacyPolicy: Boolean?,
        @Json(name = "agree_to_informed_consent") val agreeToInformedConsent: Boolean?,
        @Json(name = "agree_to_privacy_practices") val agreeToPrivacyPractices: Boolean?,
        @Json(name = "agree_to_financial_responsibility") val agreeToFinancialResponsibility: Boolean?,
        @Json(name = "agree_to_text_message_marketing_agreement") val agreeToTextMessageMarketingAgreement: Boolean?
    )
}
