/*
 * Moshi adapter for ExitEncounterQueue that maps its nullable encounter field to the "encounter"
 * key and hands the nested object to Moshi's CanceledState adapter. Reading uses the same mask
 * scheme as CanceledStateJsonAdapter: each seen key clears a bit, a full mask calls the primary
 * constructor, and otherwise a cached defaults constructor fills the gaps.
 */
package com.welnevan.androidsdk.eventstream.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExitEncounterQueueJsonAdapter(moshi: Moshi) : JsonAdapter<ExitEncounterQueue>() {

    private val options: JsonReader.Options = JsonReader.Options.of("encounter")
    private val nullableCanceledStateAdapter: JsonAdapter<CanceledState?> =
            moshi.adapter(CanceledState::class.java, emptySet(), "encounter")

    override fun fromJson(reader: JsonReader): ExitEncounterQueue? {
        var encounter: CanceledState? = null

        reader.beginObject()
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Unlike the required state string, an explicit null is accepted and kept
                    // here, so {"encounter":null} gives a null encounter while a missing key gives
                    // CanceledState().
                    encounter = nullableCanceledStateAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, that is, the key was present, even if its value was null.
        return if (mask0 == -2) {
            ExitEncounterQueue(encounter)
        } else {
            val constructor = this.constructorRef ?: ExitEncounterQueue::class.java.getDeclaredConstructor(
                CanceledState::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            constructor.newInstance(encounter, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ExitEncounterQueue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("encounter")
        nullableCanceledStateAdapter.toJson(writer, value.encounter)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"ExitEncounterQueue"})"
    }

    @Volatile
    private var constructorRef: Constructor<ExitEncounterQueue>? = null
}
