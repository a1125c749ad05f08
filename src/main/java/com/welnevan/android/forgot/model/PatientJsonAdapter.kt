/*
 * Reads and writes a Patient as a JSON object with one required email string, using Moshi's String
 * adapter for the value. Unknown keys are skipped, a null or missing email throws, and writing a
 * null Patient throws rather than emitting JSON null.
 */
package com.welnevan.android.forgot.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PatientJsonAdapter(moshi: Moshi) : JsonAdapter<Patient>() {

    /**
     * Only email maps to index 0; selectName returns -1 for anything else, so extra fields in the
     * input are ignored.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    override fun toString(): String {
        return "GeneratedJsonAdapter(Patient)"
    }

    override fun fromJson(reader: JsonReader): Patient {
        reader.beginObject()
        var email: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email",
                                "email", reader)
                    }

                }
            }
        }
        reader.endObject()
        // Still null here only when no email key appeared, because a present null value already
        // threw inside the loop; for example, {} fails at this check.
        if (email == null) {
            throw Util.missingProperty("email",
                    "email", reader)
        }
        return Patient(email)
    }

    override fun toJson(writer: JsonWriter, value_: Patient?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
