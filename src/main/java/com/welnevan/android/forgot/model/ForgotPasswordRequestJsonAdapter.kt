/*
 * Converts ForgotPasswordRequest to and from a JSON object with one patient key, handing the
 * nested value to the Moshi adapter for Patient. Reading walks every name in the object, skips
 * unknown keys along with their values, and throws if patient is null or absent. Writing rejects a
 * null request and emits the single patient field.
 */
package com.welnevan.android.forgot.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForgotPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ForgotPasswordRequest>() {
    /**
     * Index 0 is the only name selectName recognizes; any other key yields -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("patient")

    private val patientAdapter: JsonAdapter<Patient> = moshi.adapter(Patient::class.java, emptySet(), "patient")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ForgotPasswordRequest)"
    }

    override fun fromJson(reader: JsonReader): ForgotPasswordRequest {
        reader.beginObject()
        var patient: Patient? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    patient = patientAdapter.fromJson(reader)
                    if (patient == null) {
                        throw Util.unexpectedNull("patient",
                                "patient", reader)
                    }

                }
            }
        }
        reader.endObject()
        // A repeated patient key simply overwrites the earlier value, so only a request with no
        // patient key at all reaches this throw.
        if (patient == null) {
            throw Util.missingProperty("patient",
                    "patient", reader)
        }
        return ForgotPasswordRequest(patient)
    }

    override fun toJson(writer: JsonWriter, value_: ForgotPasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("patient")
        patientAdapter.toJson(writer, value_.patient)
        writer.endObject()
    }
}
