/*
 * Converts PreEncounterAlert objects to and from a JSON object with the string fields body and
 * header, and rejects null for either one. Reading records each key it sees in a bit mask. When
 * both keys appear, the public constructor builds the object. Otherwise a reflective constructor
 * that takes the mask fills each absent parameter with its default. Writing emits both fields in a
 * fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PreEncounterAlertJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreEncounterAlert>() {
    /**
     * The index order here gives the selectName results 0 and 1 that the when branches in fromJson
     * handle.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("body", "header")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "body")

    /**
     * Holds the reflective constructor, which is looked up on the first read that lacks a key and
     * reused after that; it is volatile so other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<PreEncounterAlert>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PreEncounterAlert").append(')') }

    override fun fromJson(reader: JsonReader): PreEncounterAlert {
        var body: String? = null
        var header: String? = null
        // All bits start set and each key read clears its own bit, so after both keys have been
        // read the mask is 0xFFFFFFFC.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    body = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("body", "body", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    header = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("header", "header", reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // Example: if only body is present the mask is 0xFFFFFFFE, so the reflective path runs
        // with header null and bit 1 set, which tells the constructor to use header's default.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return PreEncounterAlert(
                   body = body!!, header = header!!)
        } else {
            val localConstructor: Constructor<PreEncounterAlert> = this.constructorRef ?:
                    PreEncounterAlert::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                 body,
                 header,
                 mask0,
                 null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PreEncounterAlert?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("body")
        this.stringAdapter.toJson(writer, value.body)
        writer.name("header")
        this.stringAdapter.toJson(writer, value.header)
        writer.endObject()
    }
}
