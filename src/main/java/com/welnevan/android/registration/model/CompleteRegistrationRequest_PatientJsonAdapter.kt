/*
 * Reads and writes Patient as a flat JSON object with ten snake_case keys. Reading collects each
 * key into a local variable, then requires owner attributes, password, confirmation and invitation
 * token, throwing when any of them is null or absent. The six agreement flags may be null or
 * absent and then stay null. Writing emits all ten keys in a fixed order, and null flags pass
 * through the boolean adapter, so whether they appear depends on the writer's null setting.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

internal class CompleteRegistrationRequest_PatientJsonAdapter(moshi: Moshi) :
    JsonAdapter<CompleteRegistrationRequest.Patient>() {
    /**
     * The position of each name here is the index that the when in fromJson matches, 0 through 9.
     * Inserting a key shifts every index after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "owner_attributes",
        "password",
        "password_confirmation",
        "invitation_token",
        "agree_to_terms",
        "agree_to_privacy_policy",
        "agree_to_informed_consent",
        "agree_to_privacy_practices",
        "agree_to_financial_responsibility",
        "agree_to_text_message_marketing_agreement"
    )

    /**
     * Each nested adapter is looked up once for each adapter instance. The third argument only
     * labels the property in lookup errors.
     */
    private val ownerAttributesAdapter: JsonAdapter<OwnerAttributes> =
        moshi.adapter(OwnerAttributes::class.java, emptySet(), "attributes")

    /**
     * One String adapter serves password, password_confirmation and invitation_token.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "password")

    /**
     * javaObjectType asks for boxed Boolean, so a JSON null reads back as null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "agreeToTerms")

    override fun toString(): String = "GeneratedJsonAdapter(CompleteRegistrationRequest.Patient)"

    override fun fromJson(reader: JsonReader): CompleteRegistrationRequest.Patient {
        // Every local starts null, so after the loop a key that never appeared can be told apart
        // from one that was read.
        var attributes: OwnerAttributes? = null
        var password: String? = null
        var passwordConfirmation: String? = null
        var invitationToken: String? = null
        var agreeToTerms: Boolean? = null
        var agreeToPrivacyPolicy: Boolean? = null
        var agreeToInformedConsent: Boolean? = null
        var agreeToPrivacyPractices: Boolean? = null
        var agreeToFinancialResponsibility: Boolean? = null
        var agreeToTextMessageMarketingAgreement: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A required key that is present but null fails at once. Util.unexpectedNull names
                // both the Kotlin property and the JSON key.
                0 -> attributes = ownerAttributesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("attributes", "owner_attributes", reader)
                1 -> password = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("password", "password", reader)
                2 -> passwordConfirmation = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "passwordConfirmation",
                        "password_confirmation",
                        reader
                    )
                3 -> invitationToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("invitationToken", "invitation_token", reader)
                // Flag keys accept JSON null. Both "agree_to_terms": null and a missing
                // agree_to_terms key leave agreeToTerms null.
                4 -> agreeToTerms = nullableBooleanAdapter.fromJson(reader)
                5 -> agreeToPrivacyPolicy = nullableBooleanAdapter.fromJson(reader)
                6 -> agreeToInformedConsent = nullableBooleanAdapter.fromJson(reader)
                7 -> agreeToPrivacyPractices = nullableBooleanAdapter.fromJson(reader)
                8 -> agreeToFinancialResponsibility = nullableBooleanAdapter.fromJson(reader)
                9 -> agreeToTextMessageMarketingAgreement = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are evaluated left to right, so the first missing required field decides the
        // error. For example, an object holding only "invitation_token" fails on owner_attributes
        // through Util.missingProperty.
        return CompleteRegistrationRequest.Patient(
            attributes ?: throw Util.missingProperty(
                "attributes",
                "owner_attributes",
                reader
            ),
            password ?: throw Util.missingProperty("password", "password", reader),
            passwordConfirmation ?: throw Util.missingProperty(
                "passwordConfirmation",
                "password_confirmation",
                reader
            ),
            invitationToken ?: throw Util.missingProperty(
                "invitationToken",
                "invitation_token",
                reader
            ),
            agreeToTerms,
            agreeToPrivacyPolicy,
            agreeToInformedConsent,
            agreeToPrivacyPractices,
            agreeToFinancialResponsibility,
            agreeToTextMessageMarketingAgreement
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CompleteRegistrationRequest.Patient?) {
        // A null Patient is rejected; use nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the same order as options. The first four values are non-null by
        // type, so they always produce a value.
        writer.name("owner_attributes")
        ownerAttributesAdapter.toJson(writer, value.attributes)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("password_confirmation")
        stringAdapter.toJson(writer, value.passwordConfirmation)
        writer.name("invitation_token")
        stringAdapter.toJson(writer, value.invitationToken)
        writer.name("agree_to_terms")
        nullableBooleanAdapter.toJson(writer, value.agreeToTerms)
        writer.name("agree_to_privacy_policy")
        nullableBooleanAdapter.toJson(writer, value.agreeToPrivacyPolicy)
        writer.name("agree_to_informed_consent")
        nullableBooleanAdapter.toJson(writer, value.agreeToInformedConsent)
        writer.name("agree_to_privacy_practices")
        nullableBooleanAdapter.toJson(writer, value.agreeToPrivacyPractices)
        writer.name("agree_to_financial_responsibility")
        nullableBooleanAdapter.toJson(writer, value.agreeToFinancialResponsibility)
        writer.name("agree_to_text_message_marketing_agreement")
        nullableBooleanAdapter.toJson(writer, value.agreeToTextMessageMarketingAgreement)
        writer.endObject()
    }
}
