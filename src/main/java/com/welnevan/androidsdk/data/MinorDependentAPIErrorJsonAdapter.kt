/*
 * Converts MinorDependentAPIError to and from a JSON object with the single key meta, passing the
 * nested value to Moshi's adapter for MinorDependentMeta. fromJson tracks in a one-bit mask
 * whether meta appeared, and chooses either the plain constructor or a cached defaults
 * constructor. toJson always writes the meta key.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes [MinorDependentAPIError] objects.
 */
class MinorDependentAPIErrorJsonAdapter(moshi: Moshi) : JsonAdapter<MinorDependentAPIError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("meta")
    private val nullableMinorDependentMetaAdapter: JsonAdapter<MinorDependentMeta?> = moshi.adapter(MinorDependentMeta::class.java, emptySet(), "meta")

    /**
     * Filled on the first read without a meta key and reused by later reads. Concurrent first
     * reads may each store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<MinorDependentAPIError>? = null

    /**
     * 44 is the label's exact length: 21 + 22 + 1 characters.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MinorDependentAPIError").append(')')
    }

    override fun fromJson(reader: JsonReader): MinorDependentAPIError {
        var meta: MinorDependentMeta? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for meta is accepted and still clears bit 0.
                0 -> {
                    meta = nullableMinorDependentMetaAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // This branch is reached only when meta was present. When meta is absent, mask0 stays -1
        // and the defaults constructor receives bit 0 set, so the declared default of null is
        // used.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters have default values, invoke the constructor.
            return MinorDependentAPIError(
                meta = meta,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            var localConstructor: Constructor<MinorDependentAPIError>? = constructorRef
            if (localConstructor == null) {
                localConstructor = MinorDependentAPIError::class.java.getDeclaredConstructor(
                    MinorDependentMeta::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                meta,
                mask0,
                /*DefaultConstructorMarker*/ null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MinorDependentAPIError?,
    ) {
        // Throws instead of writing null; nullSafe() wraps this adapter to permit null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("meta")
        nullableMinorDependentMetaAdapter.toJson(writer, value_.meta)
        writer.endObject()
    }
}
