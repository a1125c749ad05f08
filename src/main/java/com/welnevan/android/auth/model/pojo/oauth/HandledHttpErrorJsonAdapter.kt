/*
 * Converts JSON objects with optional error_title and error_message keys into HandledHttpError and
 * back. fromJson reads the object once and records in a bit mask which recognised keys appeared.
 * It then calls the plain constructor when both appeared, or otherwise the reflectively found
 * constructor that takes the two strings plus a mask and a marker, which fills the missing
 * parameters from their defaults. toJson writes both keys through one shared nullable string
 * adapter.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HandledHttpErrorJsonAdapter(moshi: Moshi) : JsonAdapter<HandledHttpError>() {
  /**
   * selectName returns a name's position in this list, so index 0 must stay error_title and index
   * 1 error_message to match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("error_title", "error_message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorTitle")

  /**
   * Looked up on first need and then reused, so reflection normally runs once per adapter.
   */
  @Volatile
  private var constructorRef: Constructor<HandledHttpError>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("HandledHttpError").append(')') }

  override fun fromJson(reader: JsonReader): HandledHttpError {
    var errorTitle: String? = null
    var errorMessage: String? = null
    // Every bit starts set, with bit 0 for errorTitle and bit 1 for errorMessage. An explicit JSON
    // null still clears its bit, so it gives null rather than the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          errorTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          errorMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties present: call the primary constructor, otherwise the synthetic defaults one
    return if (mask0 == 0xfffffffc.toInt()) {
      HandledHttpError(
          errorTitle = errorTitle,
          errorMessage = errorMessage
      )
    } else {
      // Example: with only error_title present the mask is 0xfffffffe, so bit 1 stays set and
      // errorMessage takes its default.
      val localConstructor: Constructor<HandledHttpError> = this.constructorRef ?:
          HandledHttpError::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          errorTitle,
          errorMessage,
          mask0,
          null
      )
    }
  }

  /**
   * A null field goes through nullValue, which with the writer's default settings drops that name
   * as well.
   */
  override fun toJson(writer: JsonWriter, value_: HandledHttpError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error_title")
    nullableStringAdapter.toJson(writer, value_.errorTitle)
    writer.name("error_message")
    nullableStringAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
