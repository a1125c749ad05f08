/*
 * Reads and writes a SetPasswordRequest as a JSON object with two required string fields, password
 * and confirmPassword. fromJson matches each key against the options table and skips unknown keys.
 * It builds the request only after both values have been read. toJson writes both fields in a
 * fixed order through the same string adapter.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SetPasswordRequest>() {
  /**
   * The index order here is what the when branches below rely on: 0 is password and 1 is
   * confirmPassword.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("password", "confirmPassword")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "password")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SetPasswordRequest").append(')') }

  override fun fromJson(reader: JsonReader): SetPasswordRequest {
    var password: String? = null
    var confirmPassword: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once with unexpectedNull, while an absent key fails later
        // with missingProperty. If a key appears twice, the last value wins.
        0 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        1 -> confirmPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "confirmPassword", "confirmPassword", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each missing key throws missingProperty, which names the JSON key that was absent.
    return SetPasswordRequest(
        password = password ?: throw Util.missingProperty("password", "password", reader),
        confirmPassword = confirmPassword ?: throw Util.missingProperty("confirmPassword",
            "confirmPassword", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SetPasswordRequest?) {
    // Only non-null input is accepted; callers who need to write null must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("confirmPassword")
    stringAdapter.toJson(writer, value.confirmPassword)
    writer.endObject()
  }
}
