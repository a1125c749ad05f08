/*
 * Converts AssessmentOption objects to and from JSON objects with the string keys "label" and
 * "value", using Moshi. fromJson accepts the keys in any order by matching them against a prebuilt
 * options table, and it skips unknown keys. Both properties go through one shared String adapter.
 * A JSON null or an absent key for either property raises the error that Util builds. toJson
 * always writes both keys in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssessmentOptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AssessmentOption>() {

    /**
     * The index order matters, because selectName returns 0 for "label" and 1 for "value", and the
     * when branches below depend on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "label"
    )

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AssessmentOption").append(')')
    }

    override fun fromJson(reader: JsonReader): AssessmentOption {
        reader.beginObject()

        var label: String? = null
        var value_: String? = null

        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options. If a key repeats, the later value
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    label = stringAdapter.fromJson(reader)
                    // This rejects a key that is present with a null value; a key that never
                    // appears is caught after the loop.
                    if (label == null) throw Util.unexpectedNull("label", "label", reader)
                }
                1 -> {
                    value_ = stringAdapter.fromJson(reader)
                    if (value_ == null) throw Util.unexpectedNull("value__", "value", reader)
                }
                -1 -> {
                    // Both the name and the value are consumed, so the reader lands on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The check runs after endObject, so {"label":"A"} fails here on the missing value.
        if (label == null) throw Util.missingProperty("label", "label", reader)
        if (value_ == null) throw Util.missingProperty("value__", "value", reader)

        return AssessmentOption(label, value_)
    }

    override fun toJson(writer: JsonWriter, value: AssessmentOption?) {
        // A null value is rejected rather than written; nullSafe() is needed for nullable use.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
