/*
 * Decodes and encodes PasswordEditResponse while letting either JSON key be missing, in which case
 * the Kotlin default for that property applies. fromJson records which keys were read in a
 * bitmask. When both keys arrived, it calls the public constructor directly. Otherwise it calls
 * the Kotlin default-arguments constructor through reflection, passing the mask so that
 * constructor fills in defaults for the unset bits. That reflected constructor is looked up once
 * and cached in constructorRef, and toJson always writes both keys.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON Adapter that handles encoding and decoding [PasswordEditResponse] fields to and
 * from JSON.
 */

class PasswordEditResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PasswordEditResponse>() {

    private val options : JsonReader.Options = JsonReader.Options.of("password_policy","tos_url")
    private val stringAdapter : JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "passwordPolicy")

    @Volatile
    private var constructorRef : Constructor<PasswordEditResponse>? = null

    override fun fromJson(reader: JsonReader): PasswordEditResponse {
        var passwordPolicy : String? = null
        var tosUrl : String? = null

        // bits stay set for fields absent from the JSON, so their defaults are used
        var mask0 : Int = -1

        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(this.options)) {
                0 -> {
                    passwordPolicy = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("passwordPolicy", "password_policy", reader)

                    // Clearing bit 0x1 marks passwordPolicy as supplied; the tos_url branch clears
                    // bit 0x2 the same way.
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    tosUrl = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("termsOfService", "tos_url", reader)

                    mask0 = mask0 and 0x2.inv()
                }

                -1 -> { // unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // 0xFFFFFFFC is -1 with both low bits cleared, meaning both keys were seen. For example,
        // when only password_policy is present the mask is 0xFFFFFFFE, so the reflective path runs
        // and bit 0x2 makes termsOfService fall back to its default.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            PasswordEditResponse(passwordPolicy as String, tosUrl as String)
        } else {
            var constructorRef = this.constructorRef

            if (constructorRef == null) {
                val r = PasswordEditResponse::class.java
                // The signature is the two properties, then the int mask, then the marker type;
                // the trailing null argument below fills the marker slot.
                constructorRef = r.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef!!
            }

            return  constructorRef.newInstance(
                passwordPolicy,
                tosUrl,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PasswordEditResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("password_policy")
            this.stringAdapter.toJson(writer, value.passwordPolicy)

            writer.name("tos_url")
            this.stringAdapter.toJson(writer, value.termsOfService)

            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PasswordEditResponse)"
    }
}
