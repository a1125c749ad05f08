/*
 * Converts Stream to and from JSON with Moshi, mapping each snake_case key to its property through
 * one sub-adapter per field type. fromJson reads keys in any order into locals and clears one mask
 * bit for each constructor argument it finds. If every argument arrived, it calls the constructor
 * directly; otherwise it calls Kotlin's default-argument constructor through reflection, so
 * missing keys take the declared defaults. typing is applied after construction, and toJson writes
 * every key in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class StreamJsonAdapter(moshi: Moshi) : JsonAdapter<Stream>() {

    /**
     * Order matters: selectName returns the position of the matched key in this list, and the when
     * branches in fromJson are numbered to match, so inserting a key shifts every later branch.
     */
    private val options = JsonReader.Options.of(
        "id",
        "state",
        "plan",
        "patient",
        "active_encounter",
        "is_message_images_enabled",
        "pre_encounter_alert",
        "queue_length",
        "patient_queue_status",
        "patient_sat_survey",
        "typing"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "state")
    private val nullablePlanAdapter: JsonAdapter<Plan?> = moshi.adapter(Plan::class.java, emptySet(), "plan")
    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(), "patient")
    private val nullableEncounterAdapter: JsonAdapter<Encounter?> =
        moshi.adapter(Encounter::class.java, emptySet(), "activeEncounter")
    /**
     * Uses the primitive boolean type and serves both imageUploadsEnabled and typing; a JSON null
     * for either is rejected in fromJson rather than stored.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "imageUploadsEnabled")
    private val nullablePreEncounterAlertAdapter: JsonAdapter<PreEncounterAlert?> =
        moshi.adapter(PreEncounterAlert::class.java, emptySet(), "preEncounterAlert")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "queueLength")
    private val nullablePatientQueueStatusAdapter: JsonAdapter<PatientQueueStatus?> =
        moshi.adapter(PatientQueueStatus::class.java, emptySet(), "patientQueueStatus")
    private val nullableDrateNexAdapter: JsonAdapter<DrateNex?> =
        moshi.adapter(DrateNex::class.java, emptySet(), "drateNex")

    @Volatile
    private var constructorRef: Constructor<Stream>? = null

    override fun fromJson(reader: JsonReader): Stream {
        var id: String? = null
        var state: String? = null
        var plan: Plan? = null
        var patient: User? = null
        var activeEncounter: Encounter? = null
        // This placeholder is used only when the key is present; if the key is absent, bit 5 stays
        // set and the default constructor substitutes the declared default true.
        var imageUploadsEnabled = false
        var preEncounterAlert: PreEncounterAlert? = null
        var queueLength: Int? = null
        var patientQueueStatus: PatientQueueStatus? = null
        var drateNex: DrateNex? = null
        var typing: Boolean? = null

        // Worked numbers: with all ten keys read, bits 0 to 9 are cleared from -1 (all ones),
        // leaving -1024; if only is_message_images_enabled is missing, bit 5 remains and mask is
        // -992.
        var mask = -1  // bits 0-9 (10 constructor params) are cleared once the value has been read

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null id is an error, while a missing id leaves bit 0 set and
                    // takes the default empty string.
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    plan = nullablePlanAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    patient = nullableUserAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    activeEncounter = nullableEncounterAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    imageUploadsEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "imageUploadsEnabled",
                            "is_message_images_enabled",
                            reader
                        )
                    mask = mask and 32.inv()
                }
                6 -> {
                    preEncounterAlert = nullablePreEncounterAlertAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    queueLength = nullableIntAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    patientQueueStatus = nullablePatientQueueStatusAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    drateNex = nullableDrateNexAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    // A JSON null is rejected, while an absent key leaves the local null so
                    // result.typing keeps its initial false.
                    typing = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("typing", "typing", reader)
                    // not counted in mask since typing is not a constructor param
                }
                -1 -> {
                    // Keys not in options are skipped along with their whole value, so the loop
                    // stays aligned with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // id!! cannot fail on this path, since bit 0 is cleared only after a non-null id has been
        // read.
        val result = if (mask == -1024) {
            // All 10 positional args present — no need for the reflective constructor.
            Stream(
                id!!,
                state,
                plan,
                patient,
                activeEncounter,
                imageUploadsEnabled,
                preEncounterAlert,
                queueLength,
                patientQueueStatus,
                drateNex
            )
        } else {
            // This parameter list must match Kotlin's default-argument constructor: the ten
            // property types in order, then an int bitmask of arguments to default and a
            // DefaultConstructorMarker, so changing Stream's constructor means changing this list.
            val localConstructor = constructorRef
                ?: Stream::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Plan::class.java,
                    User::class.java,
                    Encounter::class.java,
                    Boolean::class.javaPrimitiveType,
                    PreEncounterAlert::class.java,
                    Int::class.javaObjectType,
                    PatientQueueStatus::class.java,
                    DrateNex::class.java,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java
                ).also { constructorRef = it }

            // Each set bit in mask makes the constructor ignore the passed value and use the
            // declared default; for example, a missing id passes null yet yields an empty id, and
            // the trailing null fills the marker slot.
            localConstructor.newInstance(
                id,
                state,
                plan,
                patient,
                activeEncounter,
                imageUploadsEnabled,
                preEncounterAlert,
                queueLength,
                patientQueueStatus,
                drateNex,
                mask,
                null
            )
        }

        // Set non-constructor `var` properties after construction
        result.typing = typing ?: result.typing
        return result
    }

    /**
     * Every key is written, typing included, so reading the output back through fromJson restores
     * typing too; keys come out in this fixed order whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value: Stream?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.name("plan")
        nullablePlanAdapter.toJson(writer, value.plan)
        writer.name("patient")
        nullableUserAdapter.toJson(writer, value.patient)
        writer.name("active_encounter")
        nullableEncounterAdapter.toJson(writer, value.activeEncounter)
        writer.name("is_message_images_enabled")
        booleanAdapter.toJson(writer, value.imageUploadsEnabled)
        writer.name("pre_encounter_alert")
        nullablePreEncounterAlertAdapter.toJson(writer, value.preEncounterAlert)
        writer.name("queue_length")
        nullableIntAdapter.toJson(writer, value.queueLength)
        writer.name("patient_queue_status")
        nullablePatientQueueStatusAdapter.toJson(writer, value.patientQueueStatus)
        writer.name("patient_sat_survey")
        nullableDrateNexAdapter.toJson(writer, value.drateNex)
        writer.name("typing")
        booleanAdapter.toJson(writer, value.typing)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapter's target type, shown when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Stream)"
}
