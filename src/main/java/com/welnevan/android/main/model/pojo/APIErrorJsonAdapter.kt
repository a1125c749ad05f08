/*
 * Reads and writes APIError as a JSON object with the keys "errors" and "error_message", and hands
 * each value to a nullable adapter taken from the supplied Moshi. fromJson records in a bitmask
 * which keys appeared. It calls the plain constructor when both keys were present, and otherwise a
 * reflected default-argument constructor that receives the mask. toJson writes both keys in a
 * fixed order.
 */
package com.welnevan.android.main.model.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [APIError].
 */
class APIErrorJsonAdapter(moshi: Moshi) : JsonAdapter<APIError>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("errors", "error_message")

    private val nullableErrorsAdapter: JsonAdapter<Errors?> =
        moshi.adapter(Errors::class.java, emptySet(), "errors")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "errorMessage")

    /**
     * Cached after the first lookup so the reflective search usually runs once per adapter;
     * volatile makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<APIError>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("APIError").append(')')
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): APIError {
        var errors: Errors? = null
        var errorMessage: String? = null
        // All bits start set, and each key that is read clears its bit, so a bit still set marks a
        // parameter left to its default. If only "errors" is present, mask0 becomes -2, not -4,
        // and the reflective path runs with bit 1 set for errorMessage.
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
                    // An explicit JSON null is accepted here and still counts as present, because
                    // the bit is cleared either way.
                    errors = nullableErrorsAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 3.inv()) {
            APIError(
                errors = errors,
                errorMessage = errorMessage
            )
        } else {
            val localConstructor: Constructor<APIError> = this.constructorRef ?:
            APIError::class.java.getDeclaredConstructor(Errors::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter that the default-argument constructor
            // signature requires.
            localConstructor.newInstance(
                errors,
                errorMessage,
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: APIError?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        nullableErrorsAdapter.toJson(writer, value.errors)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
