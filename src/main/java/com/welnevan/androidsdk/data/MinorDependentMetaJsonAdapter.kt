/*
 * Converts MinorDependentMeta to and from a JSON object with the optional keys id and message,
 * reading and writing both through one nullable String adapter. fromJson records in a bit mask
 * which keys appeared. It uses the plain constructor when both keys appeared, and otherwise a
 * defaults constructor found by reflection and cached in a volatile field. toJson writes both keys
 * every time.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes [MinorDependentMeta] objects.
 */
class MinorDependentMetaJsonAdapter(moshi: Moshi) : JsonAdapter<MinorDependentMeta>() {
    /**
     * Index 0 is id and index 1 is message; these indexes select the when branches and the mask
     * bits to clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "message")
    /**
     * Shared by both properties, since each one is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<MinorDependentMeta>? = null

    /**
     * 40 is the label's exact length: 21 + 18 + 1 characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MinorDependentMeta").append(')')
    }

    override fun fromJson(reader: JsonReader): MinorDependentMeta {
        var id: String? = null
        var message: String? = null
        // Both low bits start set. Clearing bit k marks key k as seen, even when its value is JSON
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // For example, a body with only message leaves mask0 at 0xfffffffd with bit 0 still set,
        // so the defaults constructor gives id its declared default of null.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters have default values, invoke the constructor.
            return MinorDependentMeta(
                id = id,
                message = message,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            var localConstructor: Constructor<MinorDependentMeta>? = constructorRef
            // Looked up once. Concurrent first reads may each store the same constructor.
            if (localConstructor == null) {
                localConstructor = MinorDependentMeta::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                id,
                message,
                mask0,
                /*DefaultConstructorMarker*/ null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MinorDependentMeta?
    ) {
        // Null is rejected instead of written; callers that need JSON null must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
