/*
 * Converts Assessment to and from JSON, mapping the snake_case keys summary_interpretation_key and
 * summary_headline_key to camelCase properties and reading the nested form through the
 * AssessmentForm adapter. fromJson requires name and form, and tracks in a bitmask which of the
 * four optional strings appeared. It calls the primary constructor only when all four did;
 * otherwise it uses the cached reflective default-arguments constructor, so absent ones get their
 * declared defaults. toJson writes the six keys in the same order as the options table.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AssessmentJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Assessment>() {
    /**
     * The indices are name 0, header 1, body 2, summary_interpretation_key 3, summary_headline_key
     * 4 and form 5, and the when branches in fromJson depend on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
            "header", "body", "summary_interpretation_key", "summary_headline_key",
            "form")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * This one nullable String adapter serves header, body and both summary keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "header")

    private val assessmentFormAdapter: JsonAdapter<AssessmentForm> =
            moshi.adapter(AssessmentForm::class.java, emptySet(), "form")

    @Volatile
    private var constructorRef: Constructor<Assessment>? = null

    override fun toString(): String {
        // 32 is the length of "GeneratedJsonAdapter(Assessment)": 21 for the prefix, 10 for the
        // name and 1 for the closing parenthesis.
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("Assessment")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Assessment {
        reader.beginObject()
        var name: String? = null
        var header: String? = null
        var body: String? = null
        var summaryInterpretationKey: String? = null
        var summaryHeadlineKey: String? = null
        var form: AssessmentForm? = null
        // Each property with a default clears its bit once it has been read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Like form, name has no default and clears no bit. A JSON null throws
                // immediately, while an absent key throws only after endObject.
                0 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                1 -> {
                    header = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    body = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    summaryInterpretationKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    summaryHeadlineKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> form = this.assessmentFormAdapter.fromJson(reader) ?: throw Util.unexpectedNull("form", "form",
                        reader)
            }
        }
        reader.endObject()
        // 0xffffffe1 has bits 1 to 4 cleared and bits 0 and 5 set, so it equals mask0 only when
        // header, body and both summary keys were all read. For example,
        // {"name":"n","header":"h","form":{...}} leaves mask0 at 0xfffffffd, which goes to the
        // reflective branch, where body and both summary keys take their defaults.
        return if (mask0 == 0xffffffe1.toInt()) {
            Assessment(
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    header = header,
                    body = body,
                    summaryInterpretationKey = summaryInterpretationKey,
                    summaryHeadlineKey = summaryHeadlineKey,
                    form = form ?: throw Util.missingProperty("form", "form", reader)
            )
        } else {
            // Missing properties are filled in by the synthetic default-arguments constructor.
            val localConstructor: Constructor<Assessment> = this.constructorRef ?:
                    Assessment::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            AssessmentForm::class.java,
                            Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The arguments must match the reflective signature: five Strings and the
            // AssessmentForm in declaration order, then mask0, then null for the marker slot. A
            // missing name or form throws before the call is made.
            localConstructor.newInstance(
                    name ?: throw Util.missingProperty("name", "name", reader),
                    header,
                    body,
                    summaryInterpretationKey,
                    summaryHeadlineKey,
                    form ?: throw Util.missingProperty("form", "form", reader),
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, assessment: Assessment?) {
        if (assessment == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, assessment.name)
        writer.name("header")
        this.nullableStringAdapter.toJson(writer, assessment.header)
        writer.name("body")
        this.nullableStringAdapter.toJson(writer, assessment.body)
        writer.name("summary_interpretation_key")
        this.nullableStringAdapter.toJson(writer, assessment.summaryInterpretationKey)
        writer.name("summary_headline_key")
        this.nullableStringAdapter.toJson(writer, assessment.summaryHeadlineKey)
        writer.name("form")
        this.assessmentFormAdapter.toJson(writer, assessment.form)
        writer.endObject()
    }
}
