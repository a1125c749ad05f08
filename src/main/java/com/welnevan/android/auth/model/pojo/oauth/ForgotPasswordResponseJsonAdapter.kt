/*
 * Moshi adapter for a response with no fields, where decoding consumes and discards every key of
 * the object and encoding writes an empty object.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ForgotPasswordResponseJsonAdapter : JsonAdapter<ForgotPasswordResponse> {
  constructor(moshi: Moshi) {
    // An empty options table makes selectName return -1 for every key, so each one is skipped.
    this.options = JsonReader.Options.of()
  }

  private lateinit var options: JsonReader.Options

  override fun toString(): String {
    val sb = StringBuilder(44)
    sb.append("GeneratedJsonAdapter(").append("ForgotPasswordResponse").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): ForgotPasswordResponse {
    reader.beginObject()
    while (reader.hasNext()) {
      if (reader.selectName(options) == -1) {
        reader.skipName()
        reader.skipValue()
      }
    }
    reader.endObject()
    // The result never depends on the input, and any well-formed object, including {}, gives a new
    // empty instance.
    return ForgotPasswordResponse()
  }

  override fun toJson(writer: JsonWriter, value_: ForgotPasswordResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
