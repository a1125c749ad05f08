/*
 * Converts a DeviceOwner to and from a JSON object keyed by its property names; every field may be
 * absent or null. fromJson clears one mask bit per key it reads. If all four keys were seen, it
 * builds through the primary constructor. Otherwise it calls the reflective defaults constructor,
 * which is cached after first use, and passes it the mask so unset fields take their defaults.
 * toJson writes the four fields in declaration order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceOwnerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceOwner>() {
    /**
     * The cases in fromJson follow this order: id 0, name 1, type 2, profileImageUrl 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "type", "profileImageUrl")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "id")

    /**
     * This single nullable String adapter handles name, type and profileImageUrl.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "name")

    /**
     * Left null until some object lacks a key. The volatile write publishes the constructor, and a
     * race at worst looks it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceOwner>? = null

    override fun toString(): String {
        // 33 is the exact length: 21 characters of prefix, 11 for the type name and 1 for the
        // closing parenthesis.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("DeviceOwner").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): DeviceOwner {
        var id: Int? = null
        var name: String? = null
        var type: String? = null
        var profileImageUrl: String? = null
        reader.beginObject()
        // -1 has every bit set; each field read clears its own bit, and unknown keys leave the
        // mask unchanged.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    id = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    type = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    profileImageUrl = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    reader.skipName()
                    // The unmatched name is still pending after selectName, so skipping both the
                    // name and its value moves the reader to the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present: the primary constructor is enough
        when (mask0) {
            -16 -> {
                // Reached only when mask0 is -16, meaning bits 0 to 3 are all cleared.
                return DeviceOwner(id, name, type, profileImageUrl)
            }
        }
        // Some properties were missing: let the defaults constructor fill them in
        val localConstructor: Constructor<DeviceOwner> = this.constructorRef
            ?: DeviceOwner::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: an object holding only "name" gives mask0 -3, so id, type and profileImageUrl
        // get their defaults while name keeps the parsed value.
        return localConstructor.newInstance(
            id,
            name,
            type,
            profileImageUrl,
            mask0,
            null
        )
    }

    /**
     * A null DeviceOwner is refused here; nullable properties are still handed to the delegate
     * adapters.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceOwner?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.nullableIntAdapter.toJson(writer, value_.id)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("profileImageUrl")
        this.nullableStringAdapter.toJson(writer, value_.profileImageUrl)
        writer.endObject()
    }
}
