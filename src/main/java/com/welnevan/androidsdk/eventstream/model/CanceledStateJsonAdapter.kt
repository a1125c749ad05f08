/*
 * Moshi adapter that reads and writes CanceledState as a JSON object with one "state" key.
 * fromJson walks the object's keys and records in a bit mask which constructor parameters it saw.
 * It then calls either the primary constructor or, when a key was missing, a reflective
 * defaults-aware constructor cached in constructorRef. toJson always writes the state field.
 */
package com.welnevan.androidsdk.eventstream.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CanceledStateJsonAdapter(moshi: Moshi) : JsonAdapter<CanceledState>() {

    private val options: JsonReader.Options = JsonReader.Options.of("state")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "state")

    override fun fromJson(reader: JsonReader): CanceledState? {
        var state: String? = null

        reader.beginObject()
        // Bits start all set, and clearing bit 0 marks "state" as read, so -2 means every
        // parameter was supplied.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for "state" is rejected rather than replaced by the
                    // default.
                    state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "state", "state", reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -2) {
            CanceledState(state as String)
        } else {
            // With "state" absent, the mask stays -1 and state is null, so Kotlin's synthetic
            // defaults constructor sees bit 0 set and substitutes "canceled".
            val constructor = this.constructorRef ?: CanceledState::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            constructor.newInstance(state, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CanceledState?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"CanceledState"})"
    }

    @Volatile
    private var constructorRef: Constructor<CanceledState>? = null
}
