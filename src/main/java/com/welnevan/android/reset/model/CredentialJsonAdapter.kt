/*
 * Converts Credential to and from a flat JSON object with three string keys, which may arrive in
 * any order. fromJson collects each recognised key into a nullable local and throws as soon as a
 * key holds JSON null. Only after the object closes does it check that all three keys were seen,
 * and then it builds the Credential. toJson always writes all three keys in a fixed order through
 * the same String adapter, which is looked up from the Moshi instance once, at construction.
 */
package com.welnevan.android.reset.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON Adapter that handles encoding and decoding [Credential] fields to and
 * from JSON.
 */

class CredentialJsonAdapter(moshi: Moshi) : JsonAdapter<Credential>() {

    /**
     * selectName returns positions in this list, so the 0, 1 and 2 branches in fromJson must stay
     * in step with this order.
     */
    private val options : JsonReader.Options = JsonReader.Options.of(
        "reset_password_token",
        "password",
        "password_confirmation"
    )

    private val stringAdapter : JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): Credential {
        var token : String? = null
        var password : String? = null
        var passwordConfirmation : String? = null

        reader.beginObject()
        while(reader.hasNext()) {
            // selectName yields the option index, or -1 for a name not in options; a repeated key
            // simply overwrites the earlier value, so the last one wins.
            when(reader.selectName(this.options)) {
                0 ->
                    token = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("token", "reset_password_token", reader)

                1 ->
                    password = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("password", "password", reader)

                2 ->
                    passwordConfirmation = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("passwordConfirmation", "password_confirmation", reader)

                -1 -> { // unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Missing keys are checked in a fixed order, so when both token and password are absent
        // only the token is reported.
        return  if (token == null) {
                    throw Util.missingProperty("token", "reset_password_token", reader)
                }
                else if (password == null) {
                    throw Util.missingProperty("password", "password", reader)
                }
                else if (passwordConfirmation == null) {
                    throw Util.missingProperty("passwordConfirmation", "password_confirmation", reader)
                }
                else
                    Credential(token, password, passwordConfirmation)
    }

    override fun toJson(writer: JsonWriter, value: Credential?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("reset_password_token")
            this.stringAdapter.toJson(writer, value.token)
            writer.name("password")
            this.stringAdapter.toJson(writer, value.password)
            writer.name("password_confirmation")
            this.stringAdapter.toJson(writer, value.passwordConfirmation)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Credential)"
    }
}
