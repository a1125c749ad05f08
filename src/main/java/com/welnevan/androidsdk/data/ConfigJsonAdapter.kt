/*
 * Converts Config to and from a JSON object through Moshi, pairing each of the four properties
 * with its snake_case key. Reading walks the object once and fills a nullable local for each key
 * it matches. Config is built only after the object closes, so the keys may arrive in any order.
 * Writing emits all four keys in a fixed order through one shared String adapter.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("PrivatePropertyName")
class ConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Config>() {

    /**
     * The position of each name here is the index selectName returns, so this order must stay in
     * step with the branches 0 to 3 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "inactive_stream_message",
        "encounter_welcome_message",
        "service_hours_display",
        "stream_welcome_message"
    )

    /**
     * One String adapter serves all four fields, since they share a type and no qualifiers.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "inactiveStreamMessage"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"Config"})"

    override fun fromJson(reader: JsonReader): Config {
        reader.beginObject()
        // Null here means the key has not been seen yet. If a key appears twice, the later value
        // overwrites the earlier one.
        var inactiveStreamMessage: String? = null
        var encounterWelcomeMessage: String? = null
        var serviceHours: String? = null
        var streamWelcomeMessage: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null fails at once with unexpectedNull,
                // rather than being treated as missing.
                0 -> inactiveStreamMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "inactiveStreamMessage",
                    "inactive_stream_message",
                    reader
                )
                1 -> encounterWelcomeMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "encounterWelcomeMessage",
                    "encounter_welcome_message",
                    reader
                )
                2 -> serviceHours = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "serviceHours",
                    "service_hours_display",
                    reader
                )
                3 -> streamWelcomeMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "streamWelcomeMessage",
                    "stream_welcome_message",
                    reader
                )
                -1 -> {
                    // Unknown keys are skipped name and value together, which keeps the reader
                    // aligned for the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any local still null here means its key never appeared, so missingProperty reports both
        // the property name and the JSON key.
        return Config(
            inactiveStreamMessage ?: throw Util.missingProperty(
                "inactiveStreamMessage",
                "inactive_stream_message",
                reader
            ),
            encounterWelcomeMessage ?: throw Util.missingProperty(
                "encounterWelcomeMessage",
                "encounter_welcome_message",
                reader
            ),
            serviceHours ?: throw Util.missingProperty("serviceHours", "service_hours_display", reader),
            streamWelcomeMessage ?: throw Util.missingProperty(
                "streamWelcomeMessage",
                "stream_welcome_message",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: Config?) {
        if (value == null) {
            // A null Config cannot be written directly; callers must wrap the adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("inactive_stream_message")
        stringAdapter.toJson(writer, value.inactiveStreamMessage)
        writer.name("encounter_welcome_message")
        stringAdapter.toJson(writer, value.encounterWelcomeMessage)
        writer.name("service_hours_display")
        stringAdapter.toJson(writer, value.serviceHours)
        writer.name("stream_welcome_message")
        stringAdapter.toJson(writer, value.streamWelcomeMessage)
        writer.endObject()
    }
}
