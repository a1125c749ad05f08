/*
 * Converts AccessToken to and from JSON with Moshi, mapping three snake_case keys onto constructor
 * parameters. fromJson records each key it sees in a bitmask. If all three keys arrive, it calls
 * the constructor directly. Otherwise it calls the Kotlin defaults constructor reflectively,
 * passing the mask so the missing fields take their declared defaults. toJson always writes all
 * three keys.
 */
package com.welnevan.androidsdk.session.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AccessTokenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccessToken>() {
  /**
   * Option indexes 0, 1 and 2 are the values the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "token_type",
      "expires_in")

  /**
   * One String adapter serves both string fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "accessToken")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "expiresIn")

  /**
   * Filled on the first reflective lookup and reused after that. It is volatile so other threads
   * see the stored constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AccessToken>? = null

  override fun fromJson(reader: JsonReader): AccessToken {
    // All bits start set. Each key read clears its own bit: bit 0 for access_token, bit 1 for
    // token_type, bit 2 for expires_in.
    var mask0 = -1
    var accessToken: String? = null
    var tokenType: String? = null
    // When expires_in is absent, this 0 is still passed but ignored, because bit 2 stays set and
    // the default applies.
    var expiresIn: Int? = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // accessToken
          accessToken = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here, while an absent key falls back to its default.
          if (accessToken == null) {
            throw Util.unexpectedNull("accessToken", "access_token", reader)
          }
          // For example, reading only access_token leaves mask0 at -1 and not 1, which is
          // 0xfffffffe.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // tokenType
          tokenType = stringAdapter.fromJson(reader)
          if (tokenType == null) {
            throw Util.unexpectedNull("tokenType", "token_type", reader)
          }
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // expiresIn
          expiresIn = intAdapter.fromJson(reader)
          if (expiresIn == null) {
            throw Util.unexpectedNull("expiresIn", "expires_in", reader)
          }
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and the value of an unrecognized pair are discarded.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all cleared, so every key was read. The mask 0xfffffffe
    // from the access_token-only example takes the reflective branch instead.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      AccessToken(
          accessToken = accessToken as String,
          tokenType = tokenType as String,
          expiresIn = expiresIn as Int
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AccessToken::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the three values, the mask choosing which to default, and a null marker.
      localConstructor.newInstance(
          accessToken,
          tokenType,
          expiresIn,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AccessToken?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("token_type")
    stringAdapter.toJson(writer, value.tokenType)
    writer.name("expires_in")
    intAdapter.toJson(writer, value.expiresIn)
    writer.endObject()
  }

  /**
   * The capacity of 33 is exactly the length of the text built.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AccessToken").append(')')
  }
}
