/*
 * Converts Encounter objects to and from JSON objects with Moshi and maps snake_case keys such as
 * stream_id and last_updated_at onto the Kotlin properties. fromJson reads keys in any order and
 * hands each value to a delegate adapter, which it gets from the Moshi instance when the adapter
 * is built. It records in a bit mask which keys appeared. When every key appeared it calls the
 * constructor directly; otherwise it calls Kotlin's defaults constructor through reflection and
 * caches that constructor after the first lookup. toJson names all seven keys in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.shared.data.UserProfile
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime
import java.lang.reflect.Constructor

class EncounterJsonAdapter(moshi: Moshi) : JsonAdapter<Encounter>() {
    /**
     * The order of this list sets the indices that selectName returns below, from id at 0 to state
     * at 6, so each when branch and its mask bit must change along with any edit to this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "stream_id",
            "doctor", "patient", "last_updated_at", "patient_waiting_since", "state")

    /**
     * This one adapter decodes and encodes id, stream_id and state.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "id")

    private val nullableDoctorAdapter: JsonAdapter<Doctor?> = moshi.adapter<Doctor?>(Doctor::class.java,
            emptySet(), "doctor")

    private val nullableUserProfileAdapter: JsonAdapter<UserProfile?> = moshi.adapter<UserProfile?>(UserProfile::class.java,
            emptySet(), "patient")

    /**
     * Both last_updated_at and patient_waiting_since use this adapter.
     */
    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter<DateTime?>(DateTime::class.java,
            emptySet(), "lastUpdated")

    @Volatile
    private var constructorRef: Constructor<Encounter>? = null

    override fun toString(): String {
        return StringBuilder(31)
                .append("GeneratedJsonAdapter(")
                .append("Encounter")
                .append(')')
                .toString()
    }

    override fun fromJson(reader: JsonReader): Encounter? {
        var id: String? = null
        var streamId: String? = null
        var doctor: Doctor? = null
        var patient: UserProfile? = null
        var lastUpdated: DateTime? = null
        var waitingSince: DateTime? = null
        var state: String? = null
        // All bits start set, and reading a key clears its bit, from bit 0 for id to bit 6 for
        // state. This happens even when the value is an explicit JSON null, so a null in the input
        // overrides the property's default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
            -1 -> {
                // Unrecognised keys are skipped along with their values, so extra fields do not
                // make parsing fail.
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                id = this.nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 1.inv()
            }
            1 -> {
                streamId = this.nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 2.inv()
            }
            2 -> {
                doctor = this.nullableDoctorAdapter.fromJson(reader)
                mask0 = mask0 and 4.inv()
            }
            3 -> {
                patient = this.nullableUserProfileAdapter.fromJson(reader)
                mask0 = mask0 and 8.inv()
            }
            4 -> {
                lastUpdated = this.nullableDateTimeAdapter.fromJson(reader)
                mask0 = mask0 and 16.inv()
            }
            5 -> {
                waitingSince = this.nullableDateTimeAdapter.fromJson(reader)
                mask0 = mask0 and 32.inv()
            }
            6 -> {
                state = this.nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 64.inv()
            }
            }
        }
        reader.endObject()

        // -128 is -1 with the low seven bits cleared, which means every key appeared and no
        // default is needed. Example: an object holding only id and state leaves mask0 at -66, so
        // the reflective branch runs.
        return if (mask0 == -128) {
            Encounter(id = id, streamId = streamId, doctor = doctor, patient = patient, lastUpdated =
            lastUpdated, waitingSince = waitingSince, state = state)
        } else {
            var localConstructor: Constructor<Encounter>? = this.constructorRef
            if (localConstructor == null) {
                // The argument types must match Encounter's Kotlin defaults constructor: the seven
                // properties in the order passed below, then an int mask, then the marker type. A
                // mismatch makes this lookup throw NoSuchMethodException.
                localConstructor = Encounter::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Doctor::class.java, UserProfile::class.java, DateTime::class.java, DateTime::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }

            // Any bit still set in mask0 tells that constructor to use the default for the
            // matching parameter; the marker argument is always null.
            localConstructor.newInstance(id, streamId, doctor, patient, lastUpdated, waitingSince, state,
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Encounter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Each property is written under its JSON key in the same order as options. Null
            // properties are passed to the delegate adapters as null, so how they appear depends
            // on the writer's null handling.
            writer.beginObject()
            writer.name("id")
            this.nullableStringAdapter.toJson(writer, value_.id)
            writer.name("stream_id")
            this.nullableStringAdapter.toJson(writer, value_.streamId)
            writer.name("doctor")
            this.nullableDoctorAdapter.toJson(writer, value_.doctor)
            writer.name("patient")
            this.nullableUserProfileAdapter.toJson(writer, value_.patient)
            writer.name("last_updated_at")
            this.nullableDateTimeAdapter.toJson(writer, value_.lastUpdated)
            writer.name("patient_waiting_since")
            this.nullableDateTimeAdapter.toJson(writer, value_.waitingSince)
            writer.name("state")
            this.nullableStringAdapter.toJson(writer, value_.state)
            writer.endObject()
        }
    }
}
