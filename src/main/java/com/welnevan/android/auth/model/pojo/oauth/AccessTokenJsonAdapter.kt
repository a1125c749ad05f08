/*
 * Reads and writes AccessToken JSON with Moshi, matching the three snake_case keys by index
 * through a prebuilt options table. Decoding fills nullable locals, rejects explicit nulls and
 * falls back to the model's defaults for keys that never appear. Encoding writes all three keys
 * every time.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AccessTokenJsonAdapter : JsonAdapter<AccessToken> {
  constructor(moshi: Moshi) {
    // The order of these names fixes the indices 0, 1 and 2 that fromJson switches on.
    this.options = JsonReader.Options.of(
        "access_token",
        "token_type",
        "expires_in")
    // One String adapter serves both access_token and token_type.
    this.stringAdapter = moshi.adapter<String>(String::class.java, emptySet(),
        "access_token")
    this.intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(),
        "expires_in")
  }

  private lateinit var options: JsonReader.Options

  private lateinit var stringAdapter: JsonAdapter<String>

  private lateinit var intAdapter: JsonAdapter<Int>

  override fun toString(): String {
    val sb = StringBuilder(33)
    sb.append("GeneratedJsonAdapter(").append("AccessToken").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): AccessToken {
    var access_token: String? = null
    var token_type: String? = null
    var expires_in: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For example, {"token_type":"bearer","x":1} skips x and yields an empty access_token with
      // the default expires_in.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
          continue
        }
        // A key present with a JSON null throws instead of taking the default, and only an absent
        // key falls back.
        0 -> access_token = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("access_token", "access_token", reader)
        1 -> token_type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("token_type", "token_type", reader)
        2 -> expires_in = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("expires_in", "expires_in", reader)
      }
    }
    reader.endObject()
    // Missing fields fall back to the defaults of AccessToken
    return AccessToken(
        access_token = access_token ?: AccessToken().access_token,
        token_type = token_type ?: AccessToken().token_type,
        expires_in = expires_in ?: AccessToken().expires_in
    )
  }

  override fun toJson(writer: JsonWriter, value_: AccessToken?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value_.access_token)
    writer.name("token_type")
    stringAdapter.toJson(writer, value_.token_type)
    writer.name("expires_in")
    intAdapter.toJson(writer, value_.expires_in)
    writer.endObject()
  }
}
