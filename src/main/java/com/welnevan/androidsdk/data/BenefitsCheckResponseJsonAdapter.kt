/*
 * Reads and writes BenefitsCheckResponse as a JSON object through Moshi. The response carries no
 * fields, so reading consumes and discards every name and value inside the object, and writing
 * emits an empty object.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("PrivatePropertyName")
class BenefitsCheckResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BenefitsCheckResponse>() {

    /**
     * No names are registered here, so selectName returns -1 for every key and each entry falls
     * through to the skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = "GeneratedJsonAdapter(${"BenefitsCheckResponse"})"

    override fun fromJson(reader: JsonReader): BenefitsCheckResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BenefitsCheckResponse()
    }

    override fun toJson(writer: JsonWriter, value: BenefitsCheckResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
