/*
 * Converts SurveyQuestion to and from JSON with Moshi, passing each property to a child adapter
 * that is built once from the Moshi instance. fromJson walks the object's keys and fills local
 * variables. A bit mask records which defaulted properties appeared. When all of them appeared it
 * calls the primary constructor; otherwise it calls Kotlin's synthetic defaults constructor, which
 * it finds by reflection and caches. toJson writes all six properties in declaration order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SurveyQuestionJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SurveyQuestion>() {
        /**
         * The key order fixes the indices that selectName returns, so the cases 0 to 5 in fromJson
         * must follow it.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("label", "name", "type", "required", "value", "options")

        /**
         * This adapter is shared by label and name, since both are non-null strings.
         */
        private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "label")

        private val nullableTypeAdapter: JsonAdapter<SurveyQuestion.Type?> = moshi.adapter(SurveyQuestion.Type::class.java, emptySet(), "type")

        private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "required")

        private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "value")

        private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "options")

        /**
         * Set on the first fromJson call that lacks a defaulted property. Two concurrent first
         * calls may each look the constructor up, and the later write replaces an equivalent one.
         */
        @Volatile
        private var constructorRef: Constructor<SurveyQuestion>? = null

        override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("SurveyQuestion").append(')') }

        override fun fromJson(reader: JsonReader): SurveyQuestion {
                // Starts with every bit set. Reading type, value or options clears bit 2, 4 or 5,
                // even when the JSON value is null.
                var mask = -1
                var label: String? = null
                var name: String? = null
                var type: SurveyQuestion.Type? = null
                var required: Boolean? = null
                var value: Any? = null
                var options: List<String>? = null
                reader.beginObject()
                while (reader.hasNext()) {
                        // Returns the index of the matched key in options, or -1 for a key that is
                        // not listed.
                        when (reader.selectName(this.options)) {
                                -1 -> {
                                        // Unknown name, Skip it.
                                        reader.skipName()
                                        // Unknown keys are skipped along with their values, so
                                        // extra fields do not fail parsing.
                                        reader.skipValue()
                                }
                                // An explicit JSON null for label, name or required throws here at
                                // once, before the missing-property check is reached.
                                0 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                                2 -> {
                                        type = nullableTypeAdapter.fromJson(reader)
                                        mask = mask and (1 shl 2).inv()
                                }
                                3 -> required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required", "required", reader)
                                4 -> {
                                        value = nullableAnyAdapter.fromJson(reader)
                                        mask = mask and (1 shl 4).inv()
                                }
                                5 -> {
                                        options = nullableListOfStringAdapter.fromJson(reader)
                                        mask = mask and (1 shl 5).inv()
                                }
                        }
                }
                reader.endObject()
                // All properties with defaults were read, so the primary constructor can be used
                if (mask == -53) {
                        // -53 is -1 minus 4, 16 and 32, so bits 2, 4 and 5 are all cleared. If
                        // only type was present, the mask is -5 and the reflective path below
                        // runs.
                        return SurveyQuestion(
                                label = label ?: throw Util.missingProperty("label", "label", reader),
                                name = name ?: throw Util.missingProperty("name", "name", reader),
                                type = type,
                                required = required ?: throw Util.missingProperty("required", "required", reader),
                                value = value,
                                options = options
                        )
                }
                // The synthetic constructor takes the six properties plus the mask and a marker.
                // Set bits tell Kotlin which defaulted parameters get their default values.
                val localConstructor: Constructor<SurveyQuestion> = this.constructorRef
                        ?: SurveyQuestion::class.java.getDeclaredConstructor(
                                String::class.java,
                                String::class.java,
                                SurveyQuestion.Type::class.java,
                                Boolean::class.javaPrimitiveType,
                                Any::class.java,
                                List::class.java,
                                Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER
                        ).also { this.constructorRef = it }
                // Absent required properties still throw missingProperty on this path. The final
                // null fills the marker parameter.
                return localConstructor.newInstance(
                        label ?: throw Util.missingProperty("label", "label", reader),
                        name ?: throw Util.missingProperty("name", "name", reader),
                        type,
                        required ?: throw Util.missingProperty("required", "required", reader),
                        value,
                        options,
                        mask,
                        null
                )
        }

        override fun toJson(writer: JsonWriter, value_: SurveyQuestion?) {
                if (value_ == null) {
                        // A null SurveyQuestion is rejected, so callers that need to write null
                        // must wrap this adapter with nullSafe().
                        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
                }
                writer.beginObject()
                writer.name("label")
                stringAdapter.toJson(writer, value_.label)
                writer.name("name")
                stringAdapter.toJson(writer, value_.name)
                writer.name("type")
                nullableTypeAdapter.toJson(writer, value_.type)
                writer.name("required")
                booleanAdapter.toJson(writer, value_.required)
                writer.name("value")
                nullableAnyAdapter.toJson(writer, value_.value)
                writer.name("options")
                nullableListOfStringAdapter.toJson(writer, value_.options)
                writer.endObject()
        }
}
