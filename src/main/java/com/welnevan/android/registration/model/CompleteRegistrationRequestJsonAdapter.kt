/*
 * Converts CompleteRegistrationRequest to and from a JSON object that holds one "patient" key,
 * passing the nested value to the Patient adapter obtained from Moshi. Reading builds a request
 * from default arguments and then overwrites its patient, so no constructor parameter is ever read
 * from JSON.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

internal class CompleteRegistrationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CompleteRegistrationRequest>() {
    /**
     * Index 0 is "patient"; selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("patient")

    private val patientAdapter: JsonAdapter<CompleteRegistrationRequest.Patient> =
        moshi.adapter(CompleteRegistrationRequest.Patient::class.java, emptySet(), "patient")

    @Volatile
    private var constructorRef: Constructor<CompleteRegistrationRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CompleteRegistrationRequest)"

    override fun fromJson(reader: JsonReader): CompleteRegistrationRequest {
        var patient: CompleteRegistrationRequest.Patient? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "patient" throws the exception from
                // Util.unexpectedNull instead of keeping the default. If the key is repeated, the
                // last value wins.
                0 -> patient = patientAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "patient",
                    "patient",
                    reader
                )
                -1 -> {
                    // Unknown keys are skipped name first, then value, so extra fields do not fail
                    // the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "patient" never appeared, the patient built from default constructor arguments stays.
        // For example, {} reads back as a default request.
        val obj = CompleteRegistrationRequest()
        obj.patient = patient ?: obj.patient
        return obj
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: CompleteRegistrationRequest?) {
        // A null request is rejected here; callers must wrap the adapter with nullSafe() to write
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("patient")
        patientAdapter.toJson(writer, value.patient)
        writer.endObject()
    }
}
