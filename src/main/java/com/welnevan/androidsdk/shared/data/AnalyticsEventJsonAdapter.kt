/*
 * Converts AnalyticsEvent to and from a JSON object with the keys event_name and metadata. Reading
 * accepts the keys in any order, skips unknown keys, and requires both keys with non-null values.
 * Writing always emits both keys in a fixed order. The string and map adapters are fetched from
 * Moshi once, at construction.
 */
package com.welnevan.androidsdk.shared.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class AnalyticsEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AnalyticsEvent>() {
  /**
   * The position of each name here is the index selectName returns, so the 0 and 1 branches in
   * fromJson depend on this order.
   */
  private final val options: JsonReader.`Options` = JsonReader.`Options`.of("event_name",
      "metadata")

  private final val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "eventName")

  private final val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.subtypeOf(Any::class.java)), emptySet(), "meta")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AnalyticsEvent").append(')') }

  public override fun fromJson(reader: JsonReader): AnalyticsEvent {
    var eventName: String? = null
    var meta: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once. If a key repeats, the last value read wins.
        0 -> eventName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventName",
            "event_name", reader)

        1 -> meta = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("meta", "metadata", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // A key that never appeared is reported only after the whole object is consumed, through
    // missingProperty instead of unexpectedNull.
    reader.endObject()
    return AnalyticsEvent(
        eventName = eventName ?: throw Util.missingProperty("eventName", "event_name", reader),
        meta = meta ?: throw Util.missingProperty("meta", "metadata", reader)
    )
  }

  /**
   * A null event throws; callers that need to write null must use nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: AnalyticsEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event_name")
    stringAdapter.toJson(writer, value_.eventName)
    writer.name("metadata")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.meta)
    writer.endObject()
  }
}
