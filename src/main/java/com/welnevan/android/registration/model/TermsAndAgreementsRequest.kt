/*
 * Holds six optional agreement flags for a registration request; each defaults to null, and Moshi
 * code generation is enabled for the type.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TermsAndAgreementsRequest(
    val agreeToTerms: Boolean? = null,
    val agreeToPrivacyPolicy: Boolean? = null,
    val agreeToInformedConsent: Boolean? = null,
    val agreeToPrivacyPractices: Boolean? = null,
    val agreeToFinancialResponsibility: Boolean? = null,
    val agreeToTextMessageMarketingAgreement: Boolean? = null,
)
