/*
 * Converts a Device to and from a JSON object keyed by its property names, with every field
 * optional. The owner is nested through whatever DeviceOwner adapter Moshi supplies. fromJson
 * records which keys appeared in a bitmask. If all four appeared, it calls the plain constructor.
 * Otherwise it calls Kotlin's defaults constructor, found by reflection and cached, so absent
 * fields take their declared defaults. toJson writes all four fields in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Device>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "token", "appName", "owner")

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null for id.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "token")

    private val nullableDeviceOwnerAdapter: JsonAdapter<DeviceOwner?> = moshi.adapter<DeviceOwner?>(DeviceOwner::class.java,
        emptySet(), "owner")

    @Volatile
    private var constructorRef: Constructor<Device>? = null

    override fun toString(): String {
        // 28 is the exact length: a 21-character prefix, 6 for the type name and 1 for the closing
        // parenthesis.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Device").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Device {
        var id: Int? = null
        var token: String? = null
        var appName: String? = null
        var owner: DeviceOwner? = null
        reader.beginObject()
        // All bits start set. Reading key i clears bit i, so a set bit marks a property that needs
        // its default. An explicit JSON null still clears its bit.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    id = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    token = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    appName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    owner = this.nullableDeviceOwnerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present: the primary constructor is enough
        when (mask0) {
            -16 -> {
                // Reading all four keys clears bits 0 to 3: -1 with 15 cleared is -16, the only
                // value that reaches this call.
                return Device(id, token, appName, owner)
            }
        }
        // Some properties were missing: let the defaults constructor fill them in
        val localConstructor: Constructor<Device> = this.constructorRef
            ?: Device::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                DeviceOwner::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: if only "id" and "token" were read, mask0 is -4. Bits 2 and 3 are still set, so
        // appName and owner get their defaults. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id,
            token,
            appName,
            owner,
            mask0,
            null
        )
    }

    /**
     * Null properties are passed to the delegates as null; whether their keys appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Device?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.nullableIntAdapter.toJson(writer, value_.id)
        writer.name("token")
        this.nullableStringAdapter.toJson(writer, value_.token)
        writer.name("appName")
        this.nullableStringAdapter.toJson(writer, value_.appName)
        writer.name("owner")
        this.nullableDeviceOwnerAdapter.toJson(writer, value_.owner)
        writer.endObject()
    }
}
