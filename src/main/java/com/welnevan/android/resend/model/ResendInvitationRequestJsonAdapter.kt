/*
 * Moshi adapter that reads and writes a request as a JSON object with one required, non-null
 * string field named email.
 */
package com.welnevan.android.resend.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class ResendInvitationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ResendInvitationRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    override fun fromJson(reader: JsonReader): ResendInvitationRequest? {
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index in options (0 for email), or -1 for any other name,
            // whose value is skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null email fails at once rather than being treated as absent.
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
            }
        }
        reader.endObject()
        // If email never appeared, as in {}, reading fails with a missing-property error.
        return email?.let {
            ResendInvitationRequest(
                email = it
            )
        } ?: throw Util.missingProperty("email", "email", reader)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ResendInvitationRequest?) {
        // Null values are rejected here, and nullSafe() has to handle them before this adapter is
        // called.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
    override fun toString(): String {
        // 45 is only the builder's initial capacity.
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("ResendInvitationRequest").append(')')
        }
    }
}
