/*
 * Reads and writes ActionButton as a JSON object with the keys action, action_message_name, label,
 * stream_id and expires_at. fromJson matches each key to its index in options, decodes the value
 * with the adapter for its type, and clears one bit of a mask. toJson writes all five keys in that
 * same order. The mask decides whether fromJson calls the plain constructor or the Kotlin defaults
 * constructor, which is looked up by reflection once and then cached in constructorRef.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.joda.time.DateTime

/** generated code */
class ActionButtonJsonAdapter(moshi: Moshi) : JsonAdapter<ActionButton>() {
    /**
     * The order of these names fixes the indexes that fromJson matches: 0 is action and 4 is
     * expires_at.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("action", "action_message_name", "label", "stream_id", "expires_at")

    private val nullableActionAdapter: JsonAdapter<ActionButton.Action?> =
        moshi.adapter(ActionButton.Action::class.java, emptySet(), "action")

    /**
     * One adapter serves actionMessageName, label and streamId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "actionMessageName")

    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> =
        moshi.adapter(DateTime::class.java, emptySet(), "expiresAt")

    /**
     * Volatile, so a constructor cached by one thread is seen by the others; if two threads race,
     * both do the same lookup and the result is the same.
     */
    @Volatile
    private var constructorRef: Constructor<ActionButton>? = null

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(").append("ActionButton").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ActionButton {
        var action: ActionButton.Action? = null
        var actionMessageName: String? = null
        var label: String? = null
        var streamId: String? = null
        var expiresAt: DateTime? = null
        // Bits 0 to 4 start set, one per property, and a bit is cleared when its key is read, even
        // if the value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv() // 11110
                }

                1 -> {
                    actionMessageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv() // 11101
                }

                2 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv() // 11011
                }

                3 -> {
                    streamId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv() // 10111
                }

                4 -> {
                    expiresAt = nullableDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv() // 01111
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Keys not listed in options are dropped along with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -32 (-1 with bits 1, 2, 4, 8 and 16 cleared, which is ~31) means every key was
        // present, so no defaults are needed.
        if (mask0 == -32) {
            return ActionButton(
                action,
                actionMessageName,
                label,
                streamId,
                expiresAt
            )
        } else {
            // At least one key was missing, so the synthetic constructor takes the mask and
            // applies the default for each property whose bit is still set. For example, JSON
            // holding only label gives a mask of -1 and ~4, which is -5, so defaults are used for
            // action, actionMessageName, streamId and expiresAt.
            val localConstructor: Constructor<ActionButton> =
                this.constructorRef
                    ?: ActionButton::class.java.getDeclaredConstructor(
                        ActionButton.Action::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        DateTime::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                        .also { this.constructorRef = it }
            // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
            return localConstructor.newInstance(
                action,
                actionMessageName,
                label,
                streamId,
                expiresAt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ActionButton?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written even when it is null; whether a null is emitted as a JSON null
        // or dropped along with its name depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("action")
        nullableActionAdapter.toJson(writer, value.action)
        writer.name("action_message_name")
        nullableStringAdapter.toJson(writer, value.actionMessageName)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("stream_id")
        nullableStringAdapter.toJson(writer, value.streamId)
        writer.name("expires_at")
        nullableDateTimeAdapter.toJson(writer, value.expiresAt)
        writer.endObject()
    }
}
