/*
 * Converts between SdkAccessToken and an object whose only known key is access_token. fromJson
 * records in one mask bit whether the key appeared. If it did, the plain constructor receives the
 * value. If it did not, the reflectively found default-argument constructor is called, so
 * accessToken falls back to its empty-string default.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SdkAccessTokenJsonAdapter(moshi: Moshi) : JsonAdapter<SdkAccessToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("access_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "accessToken")

    /**
     * Cached after the first lookup, so reflection normally runs once per adapter.
     */
    @Volatile
    private var constructorRef: Constructor<SdkAccessToken>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SdkAccessToken").append(')') }

    override fun fromJson(reader: JsonReader): SdkAccessToken {
        var accessToken: String? = null
        // Bit 0 stays set until a non-null access_token is read, so -1 at the end means the key
        // was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here instead of falling back to the default, and the mask
                    // is left untouched.
                    accessToken = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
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
        // Token present: call the primary constructor, otherwise the synthetic defaults one
        return if (mask0 == 0xfffffffe.toInt()) {
            SdkAccessToken(
                    accessToken = accessToken as String
            )
        } else {
            // Example: {} leaves mask0 at -1, so bit 0 is set and the constructor ignores the null
            // passed for accessToken, giving SdkAccessToken("").
            val localConstructor: Constructor<SdkAccessToken> = this.constructorRef ?:
            SdkAccessToken::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                    accessToken,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SdkAccessToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.endObject()
    }
}
