/*
 * Maps Invitation.Meta to and from a JSON object with eleven snake_case keys, each optional and
 * nullable. fromJson reads each known name into a local, clears that property's bit in mask0 and
 * skips other names. When all eleven bits are cleared it calls the primary constructor. Otherwise
 * it passes the locals plus mask0 to a reflectively found constructor, which substitutes defaults
 * wherever a bit stays set. toJson writes every key in a fixed order, and two shared adapters
 * serve all String and all Boolean properties.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Invitation_MetaJsonAdapter(moshi: Moshi) : JsonAdapter<com.welnevan.android.registration.model.Invitation.Meta>() {

    /**
     * A key's position in this list is the index selectName returns and the branch number in
     * fromJson, and branch n clears bit 1 shl n. Adding or reordering keys must keep all three in
     * step, together with the constructor parameter types below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("password_policy",
        "tos_url",
        "program_name",
        "customer_name",
        "terms_and_agreements_enabled",
        "enable_text_message_marketing_agreement",
        "informed_consent",
        "notice_of_privacy_practices",
        "patient_financial_responsibility",
        "privacy_policy",
        "terms_of_service")
    /**
     * Shared by all nine String properties; it passes a JSON null through as null rather than
     * failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet<Annotation>(), "passwordPolicy")
    /**
     * javaObjectType requests the boxed Boolean, so termsAndAgreementsEnabled and
     * enableTextMessageMarketingAgreement can hold null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet<Annotation>(), "termsAndAgreementsEnabled")
    @Volatile
    private var constructorRef: Constructor<com.welnevan.android.registration.model.Invitation.Meta>? = null
    override fun toString(): String = "GeneratedJsonAdapter(Invitation.Meta)"
    override fun fromJson(reader: JsonReader): com.welnevan.android.registration.model.Invitation.Meta {
        var passwordPolicy: String? = null
        var tosUrl: String? = null
        var programName: String? = null
        var customerName: String? = null
        var termsAndAgreementsEnabled: Boolean? = null
        var enableTextMessageMarketingAgreement: Boolean? = null
        var informedConsent: String? = null
        var noticeOfPrivacyPractices: String? = null
        var patientFinancialResponsibility: String? = null
        var privacyPolicy: String? = null
        var termsOfService: String? = null
        // Each bit still set marks a property that was absent from the JSON.
        var mask0 = -1

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // instead of taking its default; every branch below behaves the same way.
                    passwordPolicy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    tosUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    programName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    customerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    termsAndAgreementsEnabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    enableTextMessageMarketingAgreement = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    informedConsent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    noticeOfPrivacyPractices = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    patientFinancialResponsibility = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    privacyPolicy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    termsOfService = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x7ff has eleven low bits, one per property, so a match means every key appeared. For
        // example, a body holding only tos_url and program_name clears bits 1 and 2, leaving
        // 0xfffffff9. That differs from 0x7ff.inv(), which is 0xfffff800, so the default-arguments
        // path runs.
        if (mask0 == 0x000007ff.inv()) {
            return com.welnevan.android.registration.model.Invitation.Meta(
                passwordPolicy = passwordPolicy,
                tosUrl = tosUrl,
                programName = programName,
                customerName = customerName,
                termsAndAgreementsEnabled = termsAndAgreementsEnabled,
                enableTextMessageMarketingAgreement = enableTextMessageMarketingAgreement,
                informedConsent = informedConsent,
                noticeOfPrivacyPractices = noticeOfPrivacyPractices,
                patientFinancialResponsibility = patientFinancialResponsibility,
                privacyPolicy = privacyPolicy,
                termsOfService = termsOfService
            )
        }
        // Some properties are missing, so let the default-arguments constructor fill them in.
        val localConstructor: Constructor<com.welnevan.android.registration.model.Invitation.Meta> =
            this.constructorRef ?: com.welnevan.android.registration.model.Invitation.Meta::class.java
                .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                    String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Arguments follow the parameter types listed above. Locals for absent keys are still null
        // but are ignored, because their bits in mask0 remain set, and the final null fills the
        // marker slot.
        return localConstructor.newInstance(passwordPolicy, tosUrl, programName, customerName,
            termsAndAgreementsEnabled, enableTextMessageMarketingAgreement, informedConsent,
            noticeOfPrivacyPractices, patientFinancialResponsibility, privacyPolicy, termsOfService, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: com.welnevan.android.registration.model.Invitation.Meta?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether a null entry appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("password_policy")
        nullableStringAdapter.toJson(writer, value.passwordPolicy)
        writer.name("tos_url")
        nullableStringAdapter.toJson(writer, value.tosUrl)
        writer.name("program_name")
        nullableStringAdapter.toJson(writer, value.programName)
        writer.name("customer_name")
        nullableStringAdapter.toJson(writer, value.customerName)
        writer.name("terms_and_agreements_enabled")
        nullableBooleanAdapter.toJson(writer, value.termsAndAgreementsEnabled)
        writer.name("enable_text_message_marketing_agreement")
        nullableBooleanAdapter.toJson(writer, value.enableTextMessageMarketingAgreement)
        writer.name("informed_consent")
        nullableStringAdapter.toJson(writer, value.informedConsent)
        writer.name("notice_of_privacy_practices")
        nullableStringAdapter.toJson(writer, value.noticeOfPrivacyPractices)
        writer.name("patient_financial_responsibility")
        nullableStringAdapter.toJson(writer, value.patientFinancialResponsibility)
        writer.name("privacy_policy")
        nullableStringAdapter.toJson(writer, value.privacyPolicy)
        writer.name("terms_of_service")
        nullableStringAdapter.toJson(writer, value.termsOfService)
        writer.endObject()
    }
}
