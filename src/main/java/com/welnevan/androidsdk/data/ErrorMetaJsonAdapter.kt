/*
 * Reads and writes ErrorMeta JSON objects with the keys id and message, and one nullable String
 * adapter decodes both. fromJson records in a bit mask which keys appeared. When both appeared it
 * builds the object directly; if either is missing it uses a cached reflective call to Kotlin's
 * defaults constructor. toJson writes both keys and rejects a null ErrorMeta.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorMetaJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<ErrorMeta>? = null

    override fun toString(): String {
        return StringBuilder(31)
                .append("GeneratedJsonAdapter(")
                .append("ErrorMeta")
                .append(')')
                .toString()
    }

    override fun fromJson(reader: JsonReader): ErrorMeta? {
        var id: String? = null
        var message: String? = null
        // Reading id clears bit 0 and reading message clears bit 1, even when the JSON value is
        // null.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
            -1 -> {
                // Unrecognised keys are skipped along with their values.
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                id = this.nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 1.inv()
            }
            1 -> {
                message = this.nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 2.inv()
            }
            }
        }
        reader.endObject()

        // -4 is -1 with both low bits cleared. Example: {"message":"x"} clears only bit 1, which
        // leaves mask0 at -3 with bit 0 still set, so the defaults constructor supplies id's
        // default of null.
        if (mask0 == -4) {
            return ErrorMeta(id = id, message = message)
        } else {
            var localConstructor: Constructor<ErrorMeta>? = this.constructorRef
            if (localConstructor == null) {
                // The lookup runs once and the result is kept in constructorRef. The arguments are
                // the two properties, then the int mask, then the marker type.
                localConstructor = ErrorMeta::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }

            return localConstructor.newInstance(id, message, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("id")
            this.nullableStringAdapter.toJson(writer, value_.id)
            writer.name("message")
            this.nullableStringAdapter.toJson(writer, value_.message)
            writer.endObject()
        }
    }
}
