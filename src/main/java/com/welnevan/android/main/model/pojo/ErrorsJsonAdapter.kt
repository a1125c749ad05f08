/*
 * Converts Errors to and from a JSON object with a single "base" key holding a list of strings.
 * fromJson rejects a null list and tracks in one mask bit whether "base" appeared. It then calls
 * the constructor directly, or, when the key was absent, reflects the default-argument constructor
 * so base falls back to an empty ArrayList.
 */
package com.welnevan.android.main.model.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * @see [com.welnevan.android.main.model.pojo.APIError]
 */
class ErrorsJsonAdapter(
    moshi: Moshi
    ): JsonAdapter<Errors>() {
    private val options: JsonReader.Options = JsonReader.Options.of("base")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java
        ),
            emptySet(),
            "base")

    @Volatile
    private var constructorRef: Constructor<Errors>? = null

    override fun toString(): String {
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Errors").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Errors {
        var base: List<String>? = null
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
                    // Unlike the APIError fields, base is non-null, so an explicit JSON null fails
                    // with unexpectedNull naming the field and reader path.
                    base = listOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("base",
                            "base",
                            reader
                        )
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // This equals -2 only when "base" was read, which guarantees base is non-null, so the cast
        // holds.
        return if (mask0 == 1.inv()) {
            Errors(base as List<String>)
        } else {
            val localConstructor: Constructor<Errors> = this.constructorRef ?:
            Errors::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {this.constructorRef = it}
            // mask0 is still -1 here, so the constructor uses the default for base; the trailing
            // null fills the marker parameter.
            localConstructor.newInstance(
                base,
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Errors?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("base")
        // An empty list is still written as an array, so the "base" key survives a round trip.
        listOfStringAdapter.toJson(writer, value.base)
        writer.endObject()
    }

}
