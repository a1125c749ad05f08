/*
 * Maps BasicError to and from a JSON object keyed "error_message". Reading tracks whether that key
 * appeared. If it did, its value, null included, goes to the constructor. If not, a reflectively
 * found constructor is called so the declared default applies, and that constructor is cached in
 * constructorRef for later calls.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BasicErrorJsonAdapter(moshi: Moshi) : JsonAdapter<BasicError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error_message")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  @Volatile
  private var constructorRef: Constructor<BasicError>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BasicError").append(')') }

  override fun fromJson(reader: JsonReader): BasicError {
    var errorMessage: String? = null
    // A set bit marks a parameter that was not read and takes its default value
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          errorMessage = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Reading the key turns the mask from -1 into 0xfffffffe, so equality means the key was
    // present.
    return if (mask == 0xfffffffe.toInt()) {
      BasicError(
        errorMessage = errorMessage
      )
    } else {
      val localConstructor: Constructor<BasicError> = this.constructorRef ?:
          BasicError::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Here the mask is still -1, and its set bit 0 makes Kotlin use the declared default null;
      // the marker argument is passed as null.
      localConstructor.newInstance(errorMessage, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: BasicError?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error_message")
    nullableStringAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
