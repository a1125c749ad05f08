/*
 * Converts an Attachment to and from a JSON object with seven optional keys, three of which hold
 * nested AttachmentSize objects read and written by the adapter Moshi supplies for that type.
 * fromJson records in a bit mask which keys were present. If all seven were read, it calls the
 * constructor directly. Otherwise it uses a reflectively found constructor, kept in
 * constructorRef, so Attachment's defaults fill the missing values. toJson writes every property
 * in a fixed key order.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.data.Attachment.AttachmentSize
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<Attachment>() {
  /**
   * Indexes here must match the when branches in fromJson, where url is 0 and large is 6, so
   * reordering names means reordering branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "size", "width", "height", "thumb", "preview",
      "large")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "width")

  private val nullableAttachmentSizeAdapter: JsonAdapter<AttachmentSize?> =
      moshi.adapter(AttachmentSize::class.java, emptySet(), "thumb")

  /**
   * The volatile write makes a found constructor visible to other threads; a race only costs a
   * second lookup of the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Attachment>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Attachment").append(')') }

  override fun fromJson(reader: JsonReader): Attachment {
    var url: String? = null
    var size: String? = null
    var width: Int? = null
    var height: Int? = null
    var thumb: AttachmentSize? = null
    var preview: AttachmentSize? = null
    var large: AttachmentSize? = null
    // A set bit marks a parameter that was not read and takes its default value
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unknown key whose value is then
      // skipped; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // present and is passed on rather than replaced by a default.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          size = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          thumb = nullableAttachmentSizeAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          preview = nullableAttachmentSizeAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          large = nullableAttachmentSizeAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 has the low seven bits clear, so it matches only when every key was read; a body
    // with just url and thumb leaves 0xffffffee and takes the reflective path.
    return if (mask == 0xffffff80.toInt()) {
      Attachment(
        url = url,
        size = size,
        width = width,
        height = height,
        thumb = thumb,
        preview = preview,
        large = large
      )
    } else {
      // The parameter types are the seven properties plus the int mask and marker through which
      // Kotlin applies default arguments; the marker is passed as null.
      val localConstructor: Constructor<Attachment> = this.constructorRef ?:
          Attachment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType,
          AttachmentSize::class.java, AttachmentSize::class.java, AttachmentSize::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      localConstructor.newInstance(url, size, width, height, thumb, preview, large, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Attachment?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Whether a null property's key is actually emitted depends on the writer's serializeNulls
    // setting.
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("size")
    nullableStringAdapter.toJson(writer, value.size)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value.height)
    writer.name("thumb")
    nullableAttachmentSizeAdapter.toJson(writer, value.thumb)
    writer.name("preview")
    nullableAttachmentSizeAdapter.toJson(writer, value.preview)
    writer.name("large")
    nullableAttachmentSizeAdapter.toJson(writer, value.large)
    writer.endObject()
  }
}
