/*
 * Maps BaseError to and from a JSON object whose only known key is "base", skipping other keys
 * when reading. A missing or null "base" both give a null errorMessage. toJson rejects a null
 * BaseError unless the adapter is wrapped with nullSafe().
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class BaseErrorJsonAdapter(moshi: Moshi) : JsonAdapter<BaseError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("base")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("BaseError").append(')') }

  override fun fromJson(reader: JsonReader): BaseError {
    var errorMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A repeated "base" key leaves the last value read.
        0 -> errorMessage = nullableStringAdapter.fromJson(reader)

      }
    }
    reader.endObject()
    // No mask is kept because the property has no default, so absent and null need no distinction.
    return BaseError(
      errorMessage = errorMessage
    )
  }

  override fun toJson(writer: JsonWriter, value: BaseError?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("base")
    nullableStringAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
