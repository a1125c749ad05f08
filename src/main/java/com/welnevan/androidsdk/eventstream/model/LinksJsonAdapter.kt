/*
 * Moshi adapter for Links that maps the self, prev and next keys to nullable fields. fromJson
 * reads whatever subset of keys appears and tracks them in a three-bit mask. It calls the primary
 * constructor only when all three keys were seen. Otherwise a reflectively found defaults
 * constructor, cached in constructorRef, applies the declared defaults to the rest.
 */
package com.welnevan.androidsdk.eventstream.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LinksJsonAdapter(moshi: Moshi) : JsonAdapter<Links>() {
    /**
     * The option order sets the indices matched below: self is 0, prev is 1 and next is 2.
     */
    private val options : JsonReader.Options = JsonReader.Options.of(
        "self",
        "prev",
        "next")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "self")
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "next")

    @Volatile
    private var constructorRef: Constructor<Links>? = null

    override fun fromJson(reader: JsonReader): Links? {
        // Bit 0 is self, bit 1 is prev and bit 2 is next; each seen key clears its bit, so all
        // three present gives -8.
        var mask0: Int = -1
        var self: String? = null
        var prev: String? = null
        var next: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName();
                    reader.skipValue()
                }
                0 -> {
                    self = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    prev = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // An explicit null here is stored as null, whereas a missing "next" keeps bit
                    // 2 set, so the constructor falls back to 0.
                    next = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        if (mask0 == -8) {
            return Links(
                self = self,
                prev = prev,
                next = next
            )
        }
        // For example, {"self":"a"} leaves the mask at -2, so this path runs and yields prev null
        // and next 0.
        val localConstructor: Constructor<Links>? = this.constructorRef
        // Parameter types must match the synthetic constructor exactly, and next is the boxed
        // Integer because the property is Int?.
        val constructor = localConstructor ?: Links::class.java.getDeclaredConstructor(String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return constructor.newInstance(self, prev, next, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Links?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject();
        writer.name("self")
        this.nullableStringAdapter.toJson(writer, value.self)
        writer.name("prev")
        this.nullableStringAdapter.toJson(writer, value.prev)
        writer.name("next")
        this.nullableIntAdapter.toJson(writer, value.next)
        writer.endObject();
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "Links" + ')'
    }
}
