/*
 * Converts TermsAndAgreementsRequest to and from JSON objects whose keys match its six property
 * names. fromJson walks the object once, matches keys through options, decodes every value with
 * one shared nullable Boolean adapter and records in a bitmask which keys appeared. When all six
 * appear it calls the primary constructor; otherwise it looks up the defaults constructor once,
 * caches it in constructorRef and passes the mask so absent properties take their declared
 * defaults. toJson writes the six keys in declaration order.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TermsAndAgreementsRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TermsAndAgreementsRequest>() {

    /**
     * The order of these names fixes the indexes selectName returns, so it must stay in step with
     * the when branches in fromJson and their mask bits.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "agreeToTerms", "agreeToPrivacyPolicy", "agreeToInformedConsent", "agreeToPrivacyPractices",
            "agreeToFinancialResponsibility", "agreeToTextMessageMarketingAgreement"
        )

    /**
     * One adapter serves all six properties because each is a Boolean?; the property name passed
     * is only used by Moshi in failure messages.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(),
        "agreeToTerms"
    )

    /**
     * Filled on the first fromJson call that finds a key missing; volatile so other threads see
     * the cached constructor, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TermsAndAgreementsRequest>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(TermsAndAgreementsRequest)".length.let {
            val sb = StringBuilder(47)
            sb.append("GeneratedJsonAdapter(").append("TermsAndAgreementsRequest").append(')')
            sb.toString()
        }

    override fun fromJson(reader: JsonReader): TermsAndAgreementsRequest {
        reader.beginObject()
        var agreeToTerms: Boolean? = null
        var agreeToPrivacyPolicy: Boolean? = null
        var agreeToInformedConsent: Boolean? = null
        var agreeToPrivacyPractices: Boolean? = null
        var agreeToFinancialResponsibility: Boolean? = null
        var agreeToTextMessageMarketingAgreement: Boolean? = null
        // A cleared bit marks a property that was present in the JSON
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields neither
                    // fail parsing nor change the mask.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null still counts as present: the property is set to null and its bit
                    // is cleared.
                    agreeToTerms = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    agreeToPrivacyPolicy = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    agreeToInformedConsent = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    agreeToPrivacyPractices = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    agreeToFinancialResponsibility = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    agreeToTextMessageMarketingAgreement = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, so this holds only when every key
        // appeared; JSON with just agreeToTerms leaves mask at 0xfffffffe and goes to the else
        // branch.
        if (mask == 0xffffffc0.toInt()) {
            return TermsAndAgreementsRequest(
                agreeToTerms,
                agreeToPrivacyPolicy,
                agreeToInformedConsent,
                agreeToPrivacyPractices,
                agreeToFinancialResponsibility,
                agreeToTextMessageMarketingAgreement
            )
        } else {
            // Some properties are missing: use the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor =
                    TermsAndAgreementsRequest::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            }
            // The synthetic constructor treats each set bit in mask as use the default for that
            // parameter, and the trailing null fills the marker parameter; since every default
            // here is null, the result equals passing the read values directly.
            return localConstructor.newInstance(
                agreeToTerms,
                agreeToPrivacyPolicy,
                agreeToInformedConsent,
                agreeToPrivacyPractices,
                agreeToFinancialResponsibility,
                agreeToTextMessageMarketingAgreement,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TermsAndAgreementsRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, and a null property is handed to the Boolean adapter as null;
        // whether it then appears depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("agreeToTerms")
        nullableBooleanAdapter.toJson(writer, value.agreeToTerms)
        writer.name("agreeToPrivacyPolicy")
        nullableBooleanAdapter.toJson(writer, value.agreeToPrivacyPolicy)
        writer.name("agreeToInformedConsent")
        nullableBooleanAdapter.toJson(writer, value.agreeToInformedConsent)
        writer.name("agreeToPrivacyPractices")
        nullableBooleanAdapter.toJson(writer, value.agreeToPrivacyPractices)
        writer.name("agreeToFinancialResponsibility")
        nullableBooleanAdapter.toJson(writer, value.agreeToFinancialResponsibility)
        writer.name("agreeToTextMessageMarketingAgreement")
        nullableBooleanAdapter.toJson(writer, value.agreeToTextMessageMarketingAgreement)
        writer.endObject()
    }
}
