/*
 * Reads and writes EmptyResponse for Moshi. fromJson consumes one JSON object, skipping every key
 * and value, and returns a new EmptyResponse; toJson writes an empty object.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GeneratedJsonAdapter for [EmptyResponse]
 */
public class EmptyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EmptyResponse>() {
    /**
     * 35 matches the length of the built text.
     */
    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("EmptyResponse").append(')')
    }

    /**
     * With no names, selectName returns -1 for every key, so each one is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    public override fun fromJson(reader: JsonReader): EmptyResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmptyResponse()
    }

    /**
     * A null value throws; write nulls through nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: EmptyResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
