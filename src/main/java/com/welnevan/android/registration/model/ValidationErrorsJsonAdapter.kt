/*
 * Reads and writes ValidationErrors as a JSON object with a single error_message key, mapped to
 * the error property. fromJson tracks whether that key appeared in a bitmask and picks the primary
 * constructor or the cached defaults constructor accordingly.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ValidationErrorsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ValidationErrors>() {

    private val options: JsonReader.Options = JsonReader.Options.of("error_message")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<ValidationErrors>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(ValidationErrors)".length.let {
            val sb = StringBuilder(38)
            sb.append("GeneratedJsonAdapter(").append("ValidationErrors").append(')')
            sb.toString()
        }

    override fun fromJson(reader: JsonReader): ValidationErrors {
        reader.beginObject()
        var error: String? = null
        // A cleared bit marks a property that was present in the JSON
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys other than error_message are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared, true only when error_message appeared, even as
        // null; {"error_message":"Required"} takes this path, while {} keeps mask at -1 and uses
        // the defaults constructor.
        if (mask == 0xfffffffe.toInt()) {
            return ValidationErrors(
                error
            )
        } else {
            // The property is missing: use the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // Looked up once by reflection and cached in constructorRef for later calls.
            if (localConstructor == null) {
                localConstructor =
                    ValidationErrors::class.java.getDeclaredConstructor(
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            }
            // Bit 0 still set in mask makes the constructor apply error's default of null.
            return localConstructor.newInstance(
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ValidationErrors?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key is written even when error is null; the string adapter receives the null.
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
