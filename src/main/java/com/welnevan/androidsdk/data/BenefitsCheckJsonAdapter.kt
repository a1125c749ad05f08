/*
 * Maps BenefitsCheck to and from a JSON object with one required string, "subscriber_id". Reading
 * skips unknown keys. It fails with unexpectedNull on an explicit null, or with missingProperty
 * once the object ends without the key. Writing emits the id under the same key.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class BenefitsCheckJsonAdapter(moshi: Moshi) : JsonAdapter<BenefitsCheck>() {
  private val options: JsonReader.Options = JsonReader.Options.of("subscriber_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "subscriberId")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BenefitsCheck").append(')') }

  override fun fromJson(reader: JsonReader): BenefitsCheck {
    var subscriberId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> subscriberId = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("subscriberId", "subscriber_id", reader)
      }
    }
    reader.endObject()
    // An absent key is caught only here, after endObject, so the whole object has been consumed
    // when this throws; a repeated key keeps the last value.
    return BenefitsCheck(
      subscriberId = subscriberId ?: throw Util.missingProperty("subscriberId", "subscriber_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BenefitsCheck?) {
    // Null is rejected, so nullable BenefitsCheck fields need this adapter wrapped in nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("subscriber_id")
    stringAdapter.toJson(writer, value.subscriberId)
    writer.endObject()
  }
}
