/*
 * Reads and writes an AttachmentSize JSON object in which url is required and size, type, width
 * and height are optional. fromJson collects values in local variables and skips unknown keys. It
 * builds the object only after the closing brace and throws when url is null or absent. toJson
 * writes all five keys in option order.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.data.Attachment.AttachmentSize
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class Attachment_AttachmentSizeJsonAdapter(moshi: Moshi) :
    JsonAdapter<AttachmentSize>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url", "size", "type", "width", "height")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "size")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("Attachment.AttachmentSize").append(')') }

  override fun fromJson(reader: JsonReader): AttachmentSize {
    var url: String? = null
    var size: Int? = null
    var type: String? = null
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit "url": null fails at once through unexpectedNull, before the rest of the
        // object is read.
        0 -> url = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> size = nullableIntAdapter.fromJson(reader)
        2 -> type = nullableStringAdapter.fromJson(reader)
        3 -> width = nullableIntAdapter.fromJson(reader)
        4 -> height = nullableIntAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // A missing url throws missingProperty, while missing optional keys stay null because no
    // defaults are applied; {"url":"a","width":10} yields null size, type and height.
    return AttachmentSize(
      url = url ?: throw Util.missingProperty("url", "url", reader),
      size = size,
      type = type,
      width = width,
      height = height
    )
  }

  override fun toJson(writer: JsonWriter, value: AttachmentSize?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    // value.url is non-null by type, so the non-null adapter can write it directly.
    stringAdapter.toJson(writer, value.url)
    writer.name("size")
    nullableIntAdapter.toJson(writer, value.size)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value.height)
    writer.endObject()
  }
}
