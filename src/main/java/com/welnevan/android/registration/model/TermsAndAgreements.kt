/*
 * Holds the terms-and-agreements settings. Every property is nullable and has a default, so a
 * partial JSON object still builds; only customerName can be reassigned.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TermsAndAgreements(
    val termsAndAgreementsEnabled: Boolean? = false,
    val enableTextMessageMarketingAgreement: Boolean? = false,
    val informedConsent: String? = null,
    val noticeOfPrivacyPractices: String? = null,
    val patientFinancialResponsibility: String? = null,
    val privacyPolicy: String? = null,
    val termsOfService: String? = null,
    val programName: String? = null,
    var customerName: String? = null)
