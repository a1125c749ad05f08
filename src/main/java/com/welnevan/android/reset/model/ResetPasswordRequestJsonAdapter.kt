/*
 * Reads and writes a JSON object whose only recognised key, patient, holds a nested Credential
 * object. The inner object is handled entirely by the Credential adapter obtained from Moshi.
 * Unknown keys are skipped, and a null or missing patient fails with the data exceptions that Util
 * builds.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON Adapter that handles encoding and decoding [ResetPasswordRequest] fields to and
 * from JSON.
 */

class ResetPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ResetPasswordRequest>() {

    private val options : JsonReader.Options = JsonReader.Options.of("patient")

    private val credentialAdapter : JsonAdapter<Credential> =
        moshi.adapter<Credential>(Credential::class.java, emptySet(), "patient")

    override fun fromJson(reader: JsonReader) : ResetPasswordRequest {
        var patient : Credential? = null

        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(this.options)) {
                0 -> {
                    patient = this.credentialAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("patient", "patient", reader)
                }

                -1 -> { // unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // A repeated patient key keeps its last value; absence is detected only here, after the
        // whole object has been consumed.
        return patient?.let({ ResetPasswordRequest(it) })
            ?: throw Util.missingProperty("patient", "patient",
                reader)
    }

    override fun toJson(writer: JsonWriter, value: ResetPasswordRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("patient")

            this.credentialAdapter.toJson(writer, value.patient)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResetPasswordRequest)"
    }
}
