/*
 * Converts ProgressNote objects to and from JSON with the keys id, reason, body, encounterId,
 * createdAt and updatedAt. id must be a non-null string, while the other fields accept null. The
 * two timestamps go through whatever DateTime adapter the Moshi instance supplies. fromJson
 * records each key it sees by clearing a bit in a mask. If all six keys were seen it uses the
 * plain constructor; otherwise it uses a cached reflective constructor that applies ProgressNote's
 * declared defaults for the missing ones. toJson writes all six names in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.joda.time.DateTime

internal class ProgressNoteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProgressNote>() {
    /**
     * Positions 0 to 5 match the when branches in fromJson and the mask bits, so reordering this
     * list needs the same change in both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "reason", "body",
        "encounterId", "createdAt", "updatedAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "reason")

    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter(DateTime::class.java,
        emptySet(), "createdAt")

    @Volatile
    private var constructorRef: Constructor<ProgressNote>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ProgressNote").append(')')
    }

    override fun fromJson(reader: JsonReader): ProgressNote {
        var id: String? = null
        var reason: String? = null
        var body: String? = null
        var encounterId: String? = null
        var createdAt: DateTime? = null
        var updatedAt: DateTime? = null
        // Bit n stands for the option at index n and is cleared when that key is read, even when
        // its value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // make the read fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for id throws here rather than falling back to the constructor
                    // default.
                    id = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id",
                            "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    reason = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    body = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    encounterId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    createdAt = this.nullableDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    updatedAt = this.nullableDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 is the mask with all six low bits cleared. Example: an object with only id
        // and createdAt gives 0xFFFFFFEE, so the reflective constructor runs and reason, body,
        // encounterId and updatedAt take their declared null defaults.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            return ProgressNote(
                    id = id!!,
                    reason = reason,
                    body = body,
                    encounterId = encounterId,
                    createdAt = createdAt,
                    updatedAt = updatedAt
            )
        } else {
            // This signature matches the Kotlin defaults constructor: the six fields, then the
            // mask as an int, then a marker argument, which is passed as null.
            val localConstructor: Constructor<ProgressNote> = this.constructorRef ?:
                    ProgressNote::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            DateTime::class.java, DateTime::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    id,
                    reason,
                    body,
                    encounterId,
                    createdAt,
                    updatedAt,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ProgressNote?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("reason")
        this.nullableStringAdapter.toJson(writer, value.reason)
        writer.name("body")
        this.nullableStringAdapter.toJson(writer, value.body)
        writer.name("encounterId")
        this.nullableStringAdapter.toJson(writer, value.encounterId)
        writer.name("createdAt")
        this.nullableDateTimeAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        this.nullableDateTimeAdapter.toJson(writer, value.updatedAt)
        writer.endObject()
    }
}
