/*
 * Maps a four-key JSON object onto RegistrationTokenRequest and back. fromJson gathers the values
 * into locals, builds the request with its no-argument constructor and then overwrites only what
 * the JSON supplied, so absent keys keep the values set by construction. client_id and
 * client_secret reject JSON null, while grant_type and scope accept it. For those two, separate
 * flags tell an explicit null apart from a missing key.
 */
package com.welnevan.android.auth.model.pojo.oauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegistrationTokenRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<RegistrationTokenRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("client_id", "client_secret",
            "grant_type", "scope")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "client_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "grant_type")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("RegistrationTokenRequest").append(')') }

    override fun fromJson(reader: JsonReader): RegistrationTokenRequest {
        var client_id: String? = null
        var client_secret: String? = null
        var grant_type: String? = null
        var scope: String? = null
        // These flags are needed because a null local cannot mean "absent" here. For example,
        // {"scope":null} sets scope to null, while leaving scope out keeps the constructed value.
        var grant_type_set = false
        var scope_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once, so the local stays null only when the key never
                // appears. A repeated key keeps the last value.
                0 -> client_id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("client_id", "client_id", reader)
                1 -> client_secret = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("client_secret", "client_secret", reader)
                2 -> {
                    grant_type = nullableStringAdapter.fromJson(reader)
                    grant_type_set = true
                }
                3 -> {
                    scope = nullableStringAdapter.fromJson(reader)
                    scope_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegistrationTokenRequest().apply {
            // The elvis keeps the constructed value when the key is missing. For example,
            // {"client_id":"a"} sets client_id to "a" and leaves client_secret as constructed.
            this.client_id = client_id ?: this.client_id
            this.client_secret = client_secret ?: this.client_secret
            if (grant_type_set) {
                this.grant_type = grant_type
            }
            if (scope_set) {
                this.scope = scope
            }
        }
    }

    /**
     * Writes all four keys in a fixed order. A null grant_type or scope goes through nullValue,
     * which by default omits that pair.
     */
    override fun toJson(writer: JsonWriter, value_: RegistrationTokenRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_id")
        stringAdapter.toJson(writer, value_.client_id)
        writer.name("client_secret")
        stringAdapter.toJson(writer, value_.client_secret)
        writer.name("grant_type")
        nullableStringAdapter.toJson(writer, value_.grant_type)
        writer.name("scope")
        nullableStringAdapter.toJson(writer, value_.scope)
        writer.endObject()
    }
}
