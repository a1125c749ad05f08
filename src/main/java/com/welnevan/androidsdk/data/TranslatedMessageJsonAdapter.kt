/*
 * Converts TranslatedMessage objects to and from JSON with Moshi. The init block fetches one
 * delegate adapter per property type and builds a table of the eight JSON names. fromJson matches
 * each key against that table by index, keeps the values in locals and records in a bitmask which
 * defaulted properties were read. It then builds the object with the primary constructor, or, if
 * any were absent, with the Kotlin defaults constructor, which it finds by reflection once and
 * caches in constructorRef. toJson writes the eight properties back under the same names and in
 * the same order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.joda.time.DateTime
import java.lang.reflect.Constructor
import java.util.Objects

/**
 * JsonAdapter for [TranslatedMessage].
 */
class TranslatedMessageJsonAdapter(moshi: Moshi) : JsonAdapter<TranslatedMessage>() {
    @Volatile
    private var constructorRef: Constructor<TranslatedMessage>? = null
    /**
     * fromJson's when branches depend on this order, because selectName returns the index of the
     * matched name: 0 is id and 7 is updated_at. Reordering the list would send values to the
     * wrong properties.
     */
    private val options: JsonReader.Options
    private val intAdapter: JsonAdapter<Int>
    private val stringAdapter: JsonAdapter<String>
    private val dateTimeAdapter: JsonAdapter<DateTime>
    /**
     * This lookup is the same as stringAdapter's. The only difference is in fromJson, which throws
     * on a null read through stringAdapter but keeps a null read through this one.
     */
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableMessageMetaDataAdapter: JsonAdapter<MessageMetaData?>

    init {
        options = JsonReader.Options.of(
            "id",
            "body",
            "created_at",
            "headline",
            "language_code",
            "message_id",
            "metadata",
            "updated_at"
        )
        // This one Int adapter serves both id and message_id.
        intAdapter = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")
        stringAdapter = moshi.adapter(
            String::class.java,
            emptySet(), "body"
        )
        dateTimeAdapter = moshi.adapter(DateTime::class.java, emptySet(), "createdAt")
        nullableStringAdapter = moshi.adapter(
            String::class.java,
            emptySet(), "headline"
        )
        nullableMessageMetaDataAdapter = moshi.adapter(
            MessageMetaData::class.java,
            emptySet(), "metadata"
        )
    }

    override fun toString(): String {
        // The capacity 39 is the exact length of the result: 21 for GeneratedJsonAdapter(, 17 for
        // TranslatedMessage and 1 for the closing parenthesis.
        val sb = StringBuilder(39)
        return sb.append("GeneratedJsonAdapter(").append("TranslatedMessage").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): TranslatedMessage {
        // id starts at 0, not null. If id is absent, bit 0 stays set, so the defaults constructor
        // ignores this 0 and uses the declared default.
        var id: Int? = 0
        reader.beginObject()
        // A cleared bit marks a property with a default value that was present in the JSON.
        var mask = -1
        var body: String? = null
        var createdAt: DateTime? = null
        var headline: String? = null
        var languageCode: String? = null
        var messageId: Int? = null
        var metadata: MessageMetaData? = null
        var updatedAt: DateTime? = null
        while (reader.hasNext()) {
            // A key not in options gives -1 and is skipped together with its value. A key that
            // appears twice overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for id throws through Util.unexpectedNull instead of being
                    // stored. Bit 0 is cleared only after a value has been read.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id",
                        reader
                    )
                    mask = mask and (1 shl 0).inv()
                }

                1 -> {
                    body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "body",
                        "body",
                        reader
                    )
                    mask = mask and (1 shl 1).inv()
                }

                2 -> {
                    createdAt = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createdAt",
                        "created_at", reader
                    )
                    mask = mask and (1 shl 2).inv()
                }

                3 -> {
                    // headline, language_code and metadata accept null. An explicit null still
                    // clears the bit, so null is passed on and is not replaced by a default.
                    headline = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }

                4 -> {
                    languageCode = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }

                5 -> {
                    // message_id clears no mask bit, so bit 5 stays set whatever keys appear. It
                    // is treated as required and checked for null only when the object is built.
                    messageId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "messageId",
                        "message_id", reader
                    )
                }

                6 -> {
                    metadata = nullableMessageMetaDataAdapter.fromJson(reader)
                    mask = mask and (1 shl 6).inv()
                }

                7 -> {
                    updatedAt = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "updatedAt",
                        "updated_at", reader
                    )
                    mask = mask and (1 shl 7).inv()
                }
            }
        }
        // The closing brace must be consumed before construction. At this point -224 is -1 with
        // bits 0–4, 6 and 7 cleared (31 + 64 + 128 = 223), which means every name except
        // message_id was read.
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used directly.
        if (mask == -224) {
            // The casts hold because each cleared bit means the matching value was read and, where
            // required, null-checked. A missing message_id still throws Util.missingProperty.
            return TranslatedMessage(
                id = id as Int,
                body = body as String,
                createdAt = createdAt as DateTime,
                headline = headline,
                languageCode = languageCode,
                messageId = messageId ?: throw Util.missingProperty(
                    "messageId",
                    "message_id",
                    reader
                ),
                metadata = metadata,
                updatedAt = updatedAt as DateTime
            )
        }
        // Otherwise the synthetic defaults constructor fills in the missing properties.
        val localConstructor: Constructor<TranslatedMessage> = this.constructorRef
            ?: TranslatedMessage::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                DateTime::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                MessageMetaData::class.java,
                DateTime::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments follow the signature looked up above: the eight properties, then the mask
        // that tells the constructor which parameters get defaults, then null for the marker. For
        // example, JSON that lacks only headline leaves mask at -216 (bit 3 still set), so
        // headline gets its default.
        return localConstructor.newInstance(
            id,
            body,
            createdAt,
            headline,
            languageCode,
            messageId ?: throw Util.missingProperty(
                "messageId",
                "message_id",
                reader
            ),
            metadata,
            updatedAt,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, message: TranslatedMessage?) {
        // Writing a null TranslatedMessage throws NullPointerException with this message. The
        // message!! below relies on this check.
        Objects.requireNonNull(
            message,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // All eight names are written every time, in this fixed order. For a null headline,
        // language_code or metadata, the writer's serializeNulls setting decides whether the pair
        // appears in the output.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, message!!.id)
        writer.name("body")
        stringAdapter.toJson(writer, message.body)
        writer.name("created_at")
        dateTimeAdapter.toJson(writer, message.createdAt)
        writer.name("headline")
        nullableStringAdapter.toJson(writer, message.headline)
        writer.name("language_code")
        nullableStringAdapter.toJson(writer, message.languageCode)
        writer.name("message_id")
        intAdapter.toJson(writer, message.messageId)
        writer.name("metadata")
        nullableMessageMetaDataAdapter.toJson(writer, message.metadata)
        writer.name("updated_at")
        dateTimeAdapter.toJson(writer, message.updatedAt)
        writer.endObject()
    }
}
