/*
 * Reads and writes ResendInvitationResponse, which carries no data. Because the options list is
 * empty, selectName returns -1 for every name, and fromJson skips each entry while still requiring
 * a JSON object. toJson always writes {}.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ResendInvitationResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<ResendInvitationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ResendInvitationResponse").append(')') }

    override fun fromJson(reader: JsonReader): ResendInvitationResponse {
        // Throws if the next value is not an object, including JSON null, so only objects produce
        // an instance.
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
        return ResendInvitationResponse()
    }

    override fun toJson(writer: JsonWriter, value_: ResendInvitationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
