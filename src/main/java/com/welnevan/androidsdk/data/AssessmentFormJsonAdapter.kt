/*
 * Converts AssessmentForm to and from a JSON object holding a single "screens" array, passing the
 * list to a Moshi adapter for List<AssessmentScreen>. Because screens has no default, no bitmask
 * or reflection is needed, and fromJson always calls the primary constructor.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AssessmentFormJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AssessmentForm>() {
    private val options: JsonReader.Options = JsonReader.Options.of("screens")

    private val listOfAssessmentScreenAdapter: JsonAdapter<List<AssessmentScreen>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AssessmentScreen::class.java),
            emptySet(), "screens")

    override fun toString(): String {
        // 36 is the length of "GeneratedJsonAdapter(AssessmentForm)".
        return buildString(36) {
            append("GeneratedJsonAdapter(")
            append("AssessmentForm")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AssessmentForm {
        reader.beginObject()
        var screens: List<AssessmentScreen>? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null array throws unexpectedNull here, while a missing key is
                // reported by missingProperty after endObject. If the key appears twice, the later
                // value overwrites the earlier one.
                0 -> screens = this.listOfAssessmentScreenAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("screens", "screens", reader)
            }
        }
        reader.endObject()
        return AssessmentForm(
                screens = screens ?: throw Util.missingProperty("screens", "screens", reader)
        )
    }

    override fun toJson(writer: JsonWriter, form: AssessmentForm?) {
        if (form == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("screens")
        this.listOfAssessmentScreenAdapter.toJson(writer, form.screens)
        writer.endObject()
    }
}
