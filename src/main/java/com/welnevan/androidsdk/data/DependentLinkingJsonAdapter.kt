/*
 * Converts a DependentLinking to and from a JSON object with snake_case keys, and treats all five
 * fields as required. fromJson switches on the index that the options table gives each key, so the
 * table's order must match cases 0 to 4. The string and boolean delegate adapters parse and write
 * each value. Reading throws JsonDataException when a key is absent or holds null. Writing emits
 * every field in one fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DependentLinkingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DependentLinking>() {
    /**
     * Index order matters: "first_name" is 0 and "agree_to_dependent_care_agreement" is 4, and the
     * cases in fromJson rely on this.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name",
        "dob", "zipcode", "agree_to_dependent_care_agreement")

    /**
     * One String adapter serves all four text fields; the last argument only names the property if
     * Moshi cannot find an adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "firstName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
        emptySet(), "userAgreement")

    override fun toString(): String {
        // The capacity of 38 is the exact result length: 21 characters of prefix, 16 for the type
        // name and 1 for the closing parenthesis.
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("DependentLinking").append(')')
        }
    }

    /**
     * Expects the reader to be at the start of an object. A repeated key keeps its last value, and
     * a key holding JSON null is rejected at once rather than treated as missing.
     */
    override fun fromJson(reader: JsonReader): DependentLinking {
        var firstName: String? = null
        var lastName: String? = null
        var dob: String? = null
        var zipcode: String? = null
        var userAgreement: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    firstName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "first_name",
                        reader)
                }
                1 -> {
                    lastName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "last_name",
                        reader)
                }
                2 -> {
                    dob = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dob", "dob",
                        reader)
                }
                3 -> {
                    zipcode = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zipcode", "zipcode",
                        reader)
                }
                4 -> {
                    userAgreement = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAgreement",
                        "agree_to_dependent_care_agreement", reader)
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and its value are
                    // both skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local that is still null here means its key never appeared, so missingProperty reports
        // both the Kotlin name and the JSON key.
        return DependentLinking(firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
            lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
            dob ?: throw Util.missingProperty("dob", "dob", reader),
            zipcode ?: throw Util.missingProperty("zipcode", "zipcode", reader),
            userAgreement ?: throw Util.missingProperty("userAgreement", "agree_to_dependent_care_agreement", reader))
    }

    override fun toJson(writer: JsonWriter, value_: DependentLinking?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output order is fixed and does not depend on the order in which keys were read.
        writer.beginObject()
        writer.name("first_name")
        this.stringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        this.stringAdapter.toJson(writer, value_.lastName)
        writer.name("dob")
        this.stringAdapter.toJson(writer, value_.dob)
        writer.name("zipcode")
        this.stringAdapter.toJson(writer, value_.zipcode)
        writer.name("agree_to_dependent_care_agreement")
        this.booleanAdapter.toJson(writer, value_.userAgreement)
        writer.endObject()
    }
}
