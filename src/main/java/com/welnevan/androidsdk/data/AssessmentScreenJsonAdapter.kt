/*
 * Reads and writes AssessmentScreen as JSON with the keys "header", "body" and "fields". fromJson
 * records in a bitmask which of the two defaulted properties appeared. When both appeared, it
 * calls the primary constructor. Otherwise it uses reflection to call Kotlin's defaults
 * constructor, which takes the mask and fills in the missing properties. That constructor is
 * looked up once and cached. "fields" is required and must not be null, while header and body may
 * be null or absent.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AssessmentScreenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AssessmentScreen>() {

    /**
     * The indices 0 to 2 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header", "body", "fields")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "header"
    )

    /**
     * The parameterized List type lets Moshi resolve an adapter for the AssessmentField elements.
     */
    private val listOfAssessmentFieldAdapter: JsonAdapter<List<AssessmentField>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AssessmentField::class.java),
        emptySet(),
        "fields"
    )

    /**
     * Volatile makes a cached constructor visible to other threads. If two threads race, both look
     * up the same constructor, which is harmless.
     */
    @Volatile private var constructorRef: Constructor<AssessmentScreen>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AssessmentScreen").append(')')
    }

    override fun fromJson(reader: JsonReader): AssessmentScreen {
        var header: String? = null
        var body: String? = null
        var fields: List<AssessmentField>? = null
        // All bits start set. Bit 0 stands for header and bit 1 for body, and a cleared bit means
        // the value came from JSON, so no default is applied.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    header = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    body = nullableStringAdapter.fromJson(reader)
                    // Once both keys are read, -1 and ~1 and ~2 gives -4, the value tested below.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    fields = listOfAssessmentFieldAdapter.fromJson(reader)
                    // fields has no default, so it takes no mask bit and is checked for null
                    // directly.
                    if (fields == null) throw Util.unexpectedNull("fields", "fields", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both defaulted properties were read, so the primary constructor can be used directly.
        if (mask0 == -4) {
            if (fields == null) throw Util.missingProperty("fields", "fields", reader)
            return AssessmentScreen(header, body, fields)
        } else {
            // Only the first call that needs defaults pays for the reflective lookup.
            val localConstructor = constructorRef ?: run {
                // The parameters are the three properties, the int mask and the marker type that
                // Kotlin's defaults constructor takes.
                val c = AssessmentScreen::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = c
                c
            }
            if (fields == null) throw Util.missingProperty("fields", "fields", reader)
            // A mask of -2, meaning only header was read, makes the constructor supply body's
            // default. The marker argument is passed as null.
            return localConstructor.newInstance(header, body, fields, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: AssessmentScreen?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // header and body are written even when they are null, and they appear as JSON null.
        writer.name("header")
        nullableStringAdapter.toJson(writer, value.header)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value.body)
        writer.name("fields")
        listOfAssessmentFieldAdapter.toJson(writer, value.fields)
        writer.endObject()
    }
}
