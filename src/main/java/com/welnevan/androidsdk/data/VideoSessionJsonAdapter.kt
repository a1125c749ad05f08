/*
 * Reads and writes VideoSession as a JSON object with the keys id, session_id, stream_id, token
 * and api_key. fromJson reads the object once, keeps each known value in a local, and clears that
 * key's bit in a mask. The mask then chooses between the plain constructor and Kotlin's defaults
 * constructor, which gives absent properties their declared defaults.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class VideoSessionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VideoSession>() {
  /**
   * selectName returns an index into this list, so its order must match branches 0 to 4 in
   * fromJson; names not in the list give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "session_id", "stream_id",
      "token", "api_key")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sessionId")

  @Volatile
  private var constructorRef: Constructor<VideoSession>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("VideoSession").append(')')
  }

  override fun fromJson(reader: JsonReader): VideoSession {
    var id: String? = null
    var sessionId: String? = null
    var streamId: String? = null
    var token: String? = null
    var apiKey: String? = null
    // Every bit starts set, and bits 0x1 to 0x10 stand for id, sessionId, streamId, token and
    // apiKey in that order; a bit that is still set means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the one read before it.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // id
          id = nullableStringAdapter.fromJson(reader)
          // A JSON null is accepted here and still clears the bit, so id is set to null
          // explicitly.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // sessionId
          sessionId = stringAdapter.fromJson(reader)
          if (sessionId == null) {
            // A JSON null for a non-null property fails the whole parse instead of falling back to
            // the property's default.
            throw Util.unexpectedNull("sessionId", "session_id", reader)
          }
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // streamId
          streamId = stringAdapter.fromJson(reader)
          if (streamId == null) {
            throw Util.unexpectedNull("streamId", "stream_id", reader)
          }
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          // token
          token = stringAdapter.fromJson(reader)
          if (token == null) {
            throw Util.unexpectedNull("token", "token", reader)
          }
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // apiKey
          apiKey = stringAdapter.fromJson(reader)
          if (apiKey == null) {
            throw Util.unexpectedNull("apiKey", "api_key", reader)
          }
          mask0 = mask0 and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with its low five bits cleared, so every key was read, and the !! on each
    // non-null field cannot fail after its null check.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return VideoSession(
          id = id,
          sessionId = sessionId!!,
          streamId = streamId!!,
          token = token!!,
          apiKey = apiKey!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VideoSession> = this.constructorRef ?:
          VideoSession::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // If only session_id and stream_id are present, bits 0x1, 0x8 and 0x10 stay set, giving
      // 0xfffffff9, so id, token and apiKey take their defaults; the trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(
          id,
          sessionId,
          streamId,
          token,
          apiKey,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: VideoSession?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("session_id")
    stringAdapter.toJson(writer, value_.sessionId)
    writer.name("stream_id")
    stringAdapter.toJson(writer, value_.streamId)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("api_key")
    stringAdapter.toJson(writer, value_.apiKey)
    writer.endObject()
  }
}
