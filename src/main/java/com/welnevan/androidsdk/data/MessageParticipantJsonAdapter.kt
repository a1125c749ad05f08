/*
 * Converts MessageParticipant objects to and from JSON objects with six keys, passing each value
 * to a String, nullable String or UserType adapter taken from the Moshi instance at construction.
 * fromJson keeps values in locals and records in a bit mask which keys it has seen. It then builds
 * the object directly when all six keys appeared, or otherwise through a defaults constructor
 * found by reflection and cached in a volatile field. toJson writes the same six keys in a fixed
 * order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter that reads and writes [MessageParticipant] objects.
 */
class MessageParticipantJsonAdapter(moshi: Moshi) : JsonAdapter<MessageParticipant>() {
    /**
     * Order matters: selectName returns the index of the matched key in this list, and the
     * branches and mask bits in fromJson use that index, so key k maps to bit k.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "initials",
            "type", "profile_image_url", "pronouns")
    /**
     * id, name and profile_image_url all go through this non-null adapter, so a JSON null for any
     * of them makes Util.unexpectedNull throw, naming both the property and the JSON key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "initials")
    private val userTypeAdapter: JsonAdapter<UserType> = moshi.adapter(UserType::class.java,
            emptySet(), "type")

    /**
     * Set on the first read that lacks a key. Concurrent first reads may each look up and store
     * the constructor, and the value stored is the same either way.
     */
    @Volatile
    private var constructorRef: Constructor<MessageParticipant>? = null

    /**
     * A capacity of 40 is exactly the label's length: 21 + 18 + 1 characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MessageParticipant").append(')')
    }

    override fun fromJson(reader: JsonReader): MessageParticipant {
        var id: String? = null
        var name: String? = null
        var initials: String? = null
        var type: UserType? = null
        var profileImageUrl: String? = null
        var pronouns: String? = null
        // Every bit starts set. Reading key k clears bit k, so an explicit JSON null for initials
        // or pronouns still counts as present and yields null rather than a default.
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
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    initials = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    type = userTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    profileImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileImageUrl", "profile_image_url", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    pronouns = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // The value equals 0xffffffc0 only when all six low bits are cleared. For example, if only
        // id, name, type and profile_image_url are present, mask0 is 0xffffffe4. Bits 2 and 5 stay
        // set, so the else branch runs and initials and pronouns take their declared defaults.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters have default values, invoke the constructor.
            return MessageParticipant(
                    id = id as String,
                    name = name as String,
                    initials = initials,
                    type = type as UserType,
                    profileImageUrl = profileImageUrl as String,
                    pronouns = pronouns
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST") var localConstructor: Constructor<MessageParticipant>? = constructorRef
            if (localConstructor == null) {
                // The parameter types mirror the six properties in declaration order, followed by
                // the mask Int and the marker class. Reordering or adding properties requires
                // updating this list and the newInstance arguments to match.
                localConstructor = MessageParticipant::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    UserType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                    id,
                    name,
                    initials,
                    type,
                    profileImageUrl,
                    pronouns,
                    mask0,
                    /*DefaultConstructorMarker*/null
            )
        }
    }

    override fun toJson(
            writer: JsonWriter,
            value: MessageParticipant?) {
        // Null is rejected instead of written; callers that need JSON null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("initials")
        nullableStringAdapter.toJson(writer, value.initials)
        writer.name("type")
        userTypeAdapter.toJson(writer, value.type)
        writer.name("profile_image_url")
        stringAdapter.toJson(writer, value.profileImageUrl)
        writer.name("pronouns")
        nullableStringAdapter.toJson(writer, value.pronouns)
        writer.endObject()
    }
}
