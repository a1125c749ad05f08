/*
 * Moshi adapter for StreamResponse that reads the "data" array into events and the "next" object
 * into links. Message elements are parsed by whatever adapter Moshi supplies for a List of
 * Message, and Links by Moshi's Links adapter. As in the other adapters, a bit mask of seen keys
 * decides between the primary constructor and a cached defaults constructor. toJson writes both
 * keys.
 */
package com.welnevan.androidsdk.eventstream.model

import com.welnevan.androidsdk.data.Message
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StreamResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StreamResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "next")
    /**
     * Builds the List<Message> type at runtime, because List::class.java alone carries no element
     * type.
     */
    private val listOfMessageAdapter: JsonAdapter<List<Message>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java),
                emptySet(), "events")
    private val nullableLinksAdapter: JsonAdapter<Links?> =
            moshi.adapter(Links::class.java, emptySet(), "links")

    override fun fromJson(reader: JsonReader): StreamResponse? {
        var events: List<Message>? = null
        var links: Links? = null

        reader.beginObject()
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "data" is an error, while an absent "data" key leaves events
                    // at its default empty list.
                    events = listOfMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "events", "data", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    links = nullableLinksAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits cleared gives -4; for example, {"data":[]} alone leaves bit 1 set and the mask
        // at -3, so the other branch supplies links as null.
        return if (mask0 == -4) {
            StreamResponse(events as List<Message>, links)
        } else {
            val constructor = this.constructorRef ?: StreamResponse::class.java.getDeclaredConstructor(
                List::class.java, Links::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            constructor.newInstance(events, links, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: StreamResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        listOfMessageAdapter.toJson(writer, value.events)
        writer.name("next")
        nullableLinksAdapter.toJson(writer, value.links)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"StreamResponse"})"
    }

    @Volatile
    private var constructorRef: Constructor<StreamResponse>? = null
}
