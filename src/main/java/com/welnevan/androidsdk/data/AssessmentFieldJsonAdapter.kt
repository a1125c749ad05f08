/*
 * Converts AssessmentField to and from a JSON object, passing each value to a per-type adapter
 * fetched once from the given Moshi. Reading matches keys by index against the options table and
 * records in a bitmask which properties with defaults were present. If all of them were present it
 * calls the primary constructor; otherwise it calls the Kotlin default-arguments constructor
 * through a cached reflective lookup. Writing emits all five keys in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AssessmentFieldJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AssessmentField>() {
    /**
     * The key order fixes the indices that selectName returns: label 0, name 1, required 2, type
     * 3, options 4. Any reordering here must be matched in the when branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label",
            "name", "required", "type", "options")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "label")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "required")

    private val nullableTypeAdapter: JsonAdapter<AssessmentField.Type?> =
            moshi.adapter(AssessmentField.Type::class.java, emptySet(), "type")

    private val nullableListOfAssessmentOptionAdapter:
            JsonAdapter<List<AssessmentOption>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AssessmentOption::class.java),
                    emptySet(), "options")

    @Volatile
    private var constructorRef: Constructor<AssessmentField>? = null

    override fun toString(): String {
        // 37 is the exact length of "GeneratedJsonAdapter(AssessmentField)": 21 characters for the
        // prefix, 15 for the class name and 1 for the closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(")
            append("AssessmentField")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AssessmentField {
        reader.beginObject()
        var label: String? = null
        var name: String? = null
        // Starts as false rather than null, so the reflective call gets a non-null value for its
        // primitive boolean parameter when the key is absent. Bit 2 is still set in that case, so
        // the constructor uses the default instead.
        var required: Boolean? = false
        var type: AssessmentField.Type? = null
        var options: List<AssessmentOption>? = null
        // Each property with a default clears its bit once it has been read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    label = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // name has no default, so it clears no bit. An explicit JSON null throws here,
                // while an absent key is only reported after the loop.
                1 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    required = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
                            "required", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    type = this.nullableTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    options = this.nullableListOfAssessmentOptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe2 has bits 0, 2, 3 and 4 cleared, so it matches only when label, required, type
        // and options were all read. For example, {"name":"q","required":true} leaves mask0 at
        // 0xfffffffb, which sends control to the reflective branch, where label, type and options
        // take their declared defaults.
        return if (mask0 == 0xffffffe2.toInt()) {
            AssessmentField(
                    label = label,
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    required = required!!,
                    type = type,
                    options = options
            )
        } else {
            // Missing properties are filled in by the synthetic default-arguments constructor.
            val localConstructor: Constructor<AssessmentField> = this.constructorRef ?:
                    AssessmentField::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaPrimitiveType,
                            AssessmentField.Type::class.java,
                            List::class.java,
                            Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The arguments follow the declared parameter order, then the mask, whose set bits
            // select defaults, then null for the marker slot. A missing name still throws before
            // the call.
            localConstructor.newInstance(
                    label,
                    name ?: throw Util.missingProperty("name", "name", reader),
                    required,
                    type,
                    options,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, field: AssessmentField?) {
        if (field == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; whether that key appears in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, field.label)
        writer.name("name")
        this.stringAdapter.toJson(writer, field.name)
        writer.name("required")
        this.booleanAdapter.toJson(writer, field.required)
        writer.name("type")
        this.nullableTypeAdapter.toJson(writer, field.type)
        writer.name("options")
        this.nullableListOfAssessmentOptionAdapter.toJson(writer, field.options)
        writer.endObject()
    }
}
