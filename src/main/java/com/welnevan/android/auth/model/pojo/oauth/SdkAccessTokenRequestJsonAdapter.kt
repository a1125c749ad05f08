/*
 * Reads and writes SdkAccessTokenRequest as a JSON object with the string fields email and
 * password, using one shared String adapter for both. fromJson matches names against a precomputed
 * options table and skips unknown names. It builds the request only after the object closes, so a
 * missing or null field fails with a Moshi exception. toJson writes both fields in a fixed order
 * and refuses a null value.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SdkAccessTokenRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<SdkAccessTokenRequest>() {
    public override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("SdkAccessTokenRequest").append(')')
    }

    /**
     * Index order matters: selectName returns 0 for email and 1 for password, and the when in
     * fromJson depends on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "email")

    public override fun fromJson(reader: JsonReader): SdkAccessTokenRequest {
        var email: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for either field throws at once, while a field that appears twice keeps
            // its last value.
            when (reader.selectName(options)) {
                0 -> email = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("email", "email", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing fields are detected here, after endObject, because the keys may arrive in either
        // order.
        return SdkAccessTokenRequest(
                email = email ?: throw Util.missingProperty("email", "email", reader),
                password = password ?: throw Util.missingProperty("password", "password",
                reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: SdkAccessTokenRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
