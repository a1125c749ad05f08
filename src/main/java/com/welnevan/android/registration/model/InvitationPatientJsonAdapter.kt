/*
 * Converts InvitationPatient to and from JSON through the owner_attributes key, delegating the
 * nested object to an OwnerAttributes adapter from Moshi. Decoding requires that key: an explicit
 * null throws unexpectedNull at once, and a missing key throws missingProperty after the object
 * closes. Any other key is skipped along with its value.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class InvitationPatientJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InvitationPatient>() {
  private val options: JsonReader.Options = JsonReader.Options.of("owner_attributes")

  private val ownerAttributesAdapter: JsonAdapter<OwnerAttributes> =
      moshi.adapter(OwnerAttributes::class.java, emptySet(), "ownerAttributes")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("InvitationPatient").append(')') }

  public override fun fromJson(reader: JsonReader): InvitationPatient {
    var ownerAttributes: OwnerAttributes? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ownerAttributes = ownerAttributesAdapter.fromJson(reader)
          if (ownerAttributes == null) {
            throw Util.unexpectedNull("ownerAttributes", "owner_attributes", reader)
          }
        }
      }
    }
    reader.endObject()
    // ownerAttributes is null here only if the key never appeared, because a null value already
    // threw inside the loop.
    return InvitationPatient(
      ownerAttributes = ownerAttributes ?: throw Util.missingProperty("ownerAttributes",
          "owner_attributes", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value`: InvitationPatient?) {
    // Null input is rejected rather than written, so wrap this adapter with nullSafe for nullable
    // output.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("owner_attributes")
    ownerAttributesAdapter.toJson(writer, `value`.ownerAttributes)
    writer.endObject()
  }
}
