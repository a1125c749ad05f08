/*
 * Reads and writes UserPreferences as a JSON object with the key preferred_language. fromJson
 * records in a bit mask whether that key appeared. If it did, the constructor is called directly.
 * If not, the synthetic defaults constructor is called through reflection, so the class default of
 * ENGLISH applies. That constructor is looked up once and cached.
 */
package com.welnevan.androidsdk.shared.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserPreferencesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserPreferences>() {
  private final val options: JsonReader.`Options` = JsonReader.`Options`.of("preferred_language")

  private final val nullableLanguageAdapter: JsonAdapter<UserPreferences.Language?> =
      moshi.adapter(UserPreferences.Language::class.java, emptySet(), "preferredLanguage")

  /**
   * Volatile makes a constructor cached by one thread visible to others. If two threads race, both
   * just repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserPreferences>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("UserPreferences").append(')') }

  public override fun fromJson(reader: JsonReader): UserPreferences {
    // All bits start set. Clearing bit 0 records that preferredLanguage was supplied.
    var mask0 = -1
    var preferredLanguage: UserPreferences.Language? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          preferredLanguage = nullableLanguageAdapter.fromJson(reader)
          // The bit is cleared even for an explicit JSON null, so "preferred_language": null
          // yields a null language, not ENGLISH.
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "es" present, mask0 becomes 0xfffffffe and SPANISH goes straight to the constructor.
    // With {}, mask0 stays -1, so the reflective path runs and the set bit 0 makes the constructor
    // use ENGLISH.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserPreferences(
          preferredLanguage = preferredLanguage
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserPreferences> = this.constructorRef ?:
          UserPreferences::class.java.getDeclaredConstructor(UserPreferences.Language::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the defaults constructor which parameters to replace with their defaults.
      // The trailing null fills the marker parameter.
      localConstructor.newInstance(
          preferredLanguage,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: UserPreferences?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("preferred_language")
    nullableLanguageAdapter.toJson(writer, value_.preferredLanguage)
    writer.endObject()
  }
}
