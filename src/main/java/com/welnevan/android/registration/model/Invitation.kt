/*
 * Holds an invitation read by Moshi, with patient and meta as its two constructor properties. The
 * flattened getters reach owner fields through patient and fall back to an empty string or null
 * when patient or its attributes are missing. tos and passwordPolicy read and write meta directly.
 * termsAndAgreements repackages the meta flags and texts into a separate object.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class Invitation(
    var patient: InvitationPatient? = null,
    var meta: Meta = Meta()
) {
    /**
     * Assigning this only writes a backing field the getter never reads, so reads always follow
     * patient; the other ignored owner fields below behave the same.
     */
    @Json(ignore = true)
    var firstName: String = ""
        get() = patient?.ownerAttributes?.firstName ?: ""

    @Json(ignore = true)
    var lastName: String = ""
        get() = patient?.ownerAttributes?.lastName ?: ""

    @Json(ignore = true)
    var gender: String = ""
        get() = patient?.ownerAttributes?.gender ?: ""

    @Json(ignore = true)
    var dob: DateTime? = null
        get() = patient?.ownerAttributes?.dob

    @Json(ignore = true)
    var ownerAttributes: OwnerAttributes? = null
        get() = patient?.ownerAttributes

    @Json(ignore = true)
    var zipcode: String = ""
        get() = patient?.ownerAttributes?.zip ?: ""

    // Delegates to meta; no backing field of its own.
    var tos: String?
        get() = this.meta.tosUrl
        set(value) {
            this.meta.tosUrl = value
        }

    // Delegates to meta; no backing field of its own.
    var passwordPolicy: String?
        get() = this.meta.passwordPolicy
        set(value) {
            this.meta.passwordPolicy = value
        }

    /**
     * A new object is built from meta on every read, so it is never null, and edits to it do not
     * reach meta. Arguments are positional, so their order must match the constructor.
     */
    @Json(ignore = true)
    var termsAndAgreements: TermsAndAgreements? = null
        get() = TermsAndAgreements(
            this.meta.termsAndAgreementsEnabled,
            this.meta.enableTextMessageMarketingAgreement,
            this.meta.informedConsent,
            this.meta.noticeOfPrivacyPractices,
            this.meta.patientFinancialResponsibility,
            this.meta.privacyPolicy,
            this.meta.termsOfService,
            this.meta.programName,
            this.meta.customerName
        )

    /**
     * Each key is snake_case in JSON. When a key is absent, the default here applies, so both
     * flags read false; an explicit JSON null leaves them null.
     */
    @JsonClass(generateAdapter = true)
    data class Meta(
        @Json(name = "password_policy") var passwordPolicy: String? = null,
        @Json(name = "tos_url") var tosUrl: String? = null,
        @Json(name = "program_name") var programName: String? = null,
        @Json(name = "customer_name") var customerName: String? = null,
        @Json(name = "terms_and_agreements_enabled") val termsAndAgreementsEnabled: Boolean? = false,
        @Json(name = "enable_text_message_marketing_agreement") val enableTextMessageMarketingAgreement: Boolean? = false,
        @Json(name = "informed_consent") val informedConsent: String? = null,
        @Json(name = "notice_of_privacy_practices") val noticeOfPrivacyPractices: String? = null,
        @Json(name = "patient_financial_responsibility") val patientFinancialResponsibility: String? = null,
        @Json(name = "privacy_policy") val privacyPolicy: String? = null,
        @Json(name = "terms_of_service") val termsOfService: String? = null
    )
}
