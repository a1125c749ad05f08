/*
 * Converts SdkSecret to and from JSON with Moshi for the keys shared_secret and public_key_pem.
 * Both fields are nullable, so explicit nulls are accepted rather than rejected. fromJson clears
 * bit 0 or bit 1 of a mask for each key it sees. It calls the constructor directly only when both
 * keys were read. Otherwise it uses the reflective defaults constructor, cached after its first
 * lookup.
 */
package com.welnevan.androidsdk.session.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SdkSecretJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SdkSecret>() {
  private val options: JsonReader.Options = JsonReader.Options.of("shared_secret", "public_key_pem")

  /**
   * A single nullable String adapter reads and writes both fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "sharedSecret")

  @Volatile
  private var constructorRef: Constructor<SdkSecret>? = null

  override fun fromJson(reader: JsonReader): SdkSecret {
    // All bits start set. Bit 0 tracks shared_secret and bit 1 tracks public_key_pem.
    var mask0 = -1
    var sharedSecret: String? = null
    var pem: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // sharedSecret
          sharedSecret = nullableStringAdapter.fromJson(reader)
          // No null check is made here, so an explicit JSON null is stored and still counts as
          // present.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // pem
          pem = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits are cleared. Both defaults are null, so an absent key ends up
    // null on either branch.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SdkSecret(
          sharedSecret = sharedSecret,
          pem = pem
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          SdkSecret::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are both values, the mask, and a null marker.
      localConstructor.newInstance(
          sharedSecret,
          pem,
          mask0,
          null
      )
    }
  }

  /**
   * Both keys are always written, as null when a field is null.
   */
  override fun toJson(writer: JsonWriter, value: SdkSecret?) {
    requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("shared_secret")
    nullableStringAdapter.toJson(writer, value.sharedSecret)
    writer.name("public_key_pem")
    nullableStringAdapter.toJson(writer, value.pem)
    writer.endObject()
  }

  /**
   * The capacity of 31 is exactly the length of the text built.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("SdkSecret").append(')')
  }
}
