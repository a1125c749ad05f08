/*
 * Reads any JSON object into an empty AnalyticsResponse and writes one back as an empty object.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** generated code */
class AnalyticsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyticsResponse>() {
    /**
     * No names are listed, so selectName returns -1 for every key, and each key is skipped
     * together with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()


    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("AnalyticsResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AnalyticsResponse {
        // Input that is not a JSON object, such as an array, fails here.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The object is returned only after endObject, so the whole object has been consumed from
        // the reader.
        return AnalyticsResponse()
    }

    override fun toJson(writer: JsonWriter, value: AnalyticsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
