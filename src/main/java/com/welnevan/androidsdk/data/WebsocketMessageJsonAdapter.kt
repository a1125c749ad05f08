/*
 * Reads and writes WebsocketMessage as a JSON object with the keys id, channel, event, data and
 * error. fromJson reads the object once, keeps each known value in a local, and clears that key's
 * bit in a mask. A fully cleared mask calls the plain constructor; otherwise the mask goes to
 * Kotlin's defaults constructor, so absent properties take their declared defaults.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class WebsocketMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebsocketMessage>() {
  /**
   * The indexes in this list must match the when branches 0 to 4, and -1 marks any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "channel", "event", "data",
      "error")

  /**
   * This adapter is shared by id, channel and event, and fromJson rejects a JSON null for any of
   * them instead of using the declared default.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The type is built with Types because Map::class.java alone cannot carry the String and Any
   * type arguments.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<WebsocketMessage>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("WebsocketMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): WebsocketMessage {
    var id: String? = null
    var channel: String? = null
    var event: String? = null
    var data: Map<String, Any>? = null
    var error: String? = null
    // Bits 0x1 to 0x10 track id, channel, event, data and error in that order, and any bit left
    // set marks an absent key.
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
          // id
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // channel
          channel = stringAdapter.fromJson(reader)
          if (channel == null) {
            throw Util.unexpectedNull("channel", "channel", reader)
          }
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // event
          event = stringAdapter.fromJson(reader)
          if (event == null) {
            throw Util.unexpectedNull("event", "event", reader)
          }
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // data
          data = nullableMapOfStringAnyAdapter.fromJson(reader)
          // No null check follows for data or error, so a null result is stored and still clears
          // the bit.
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // error
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // All five keys were read, and the !! on id, channel and event holds because of their earlier
    // null checks.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsocketMessage(
          id = id!!,
          channel = channel!!,
          event = event!!,
          data = data,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WebsocketMessage> = this.constructorRef ?:
          WebsocketMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Map::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For {"channel":"c","event":"e"}, bits 0x1, 0x8 and 0x10 stay set, giving 0xfffffff9, so
      // id, data and error take their defaults; the constructor found by the lookup is cached in
      // constructorRef for later calls.
      return localConstructor.newInstance(
          id,
          channel,
          event,
          data,
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WebsocketMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in declaration order, and data and error go through nullable adapters,
    // so their nulls reach the writer instead of throwing.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("channel")
    stringAdapter.toJson(writer, value_.channel)
    writer.name("event")
    stringAdapter.toJson(writer, value_.event)
    writer.name("data")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
