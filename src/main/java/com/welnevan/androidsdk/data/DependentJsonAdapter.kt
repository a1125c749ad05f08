/*
 * Converts Dependent objects to and from JSON with Moshi. fromJson walks the object once, matching
 * each key against the fixed options table, storing each value in a local and rejecting JSON nulls
 * for non-null properties. A bit mask records which defaulted constructor parameters were actually
 * read. When all of them were, the primary constructor is called directly; otherwise a reflected
 * defaults constructor, cached in constructorRef, fills in the rest. displayFirstName and redDot
 * are assigned after construction, and toJson writes all fifteen keys in the same order the
 * options table lists them.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DependentJsonAdapter(moshi: Moshi) : JsonAdapter<Dependent>() {
    /**
     * Key order matters: selectName returns the position of the matched key, so index 0 is "id"
     * and 14 is "redDot", matching the when branches in fromJson; reordering here without
     * renumbering those branches would route values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "initials", "first_name", "last_name", "gender", "dob", "streams", "allergies", "history", "medications", "primary_care_physician", "profile_image_url", "displayFirstName", "redDot")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Used only for the two properties that accept JSON null, initials and displayFirstName; every
     * other string key goes through the non-null stringAdapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "initials")

    private val listOfStreamAdapter: JsonAdapter<List<Stream>> = moshi.adapter(Types.newParameterizedType(List::class.java, Stream::class.java), emptySet(), "streams")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "redDot")

    @Volatile
    private var constructorRef: Constructor<Dependent>? = null

    /**
     * The initial capacity of 31 equals the length of the produced text,
     * GeneratedJsonAdapter(Dependent).
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Dependent").append(')')
    }

    override fun fromJson(reader: JsonReader): Dependent {
        reader.beginObject()
        // A cleared bit marks a parameter with a default value that was read from the JSON
        var mask = -1
        var id: String? = null
        var fullLegalName: String? = null
        var initials: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var dob: String? = null
        var streams: List<Stream>? = null
        var allergies: String? = null
        var history: String? = null
        var medications: String? = null
        var pcp: String? = null
        var profileImageUrl: String? = null
        var displayFirstName: String? = null
        // Needed because a null displayFirstName cannot tell an explicit JSON null from an absent
        // key; only a present key overwrites the property later.
        var displayFirstNameSet = false
        var redDot: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed name and value together, so the reader stays
                    // positioned at the next property.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for a required property fails right away with both the property
                    // and JSON names; an absent key is caught later by missingProperty.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    fullLegalName = stringAdapter.fromJson(reader)
                    if (fullLegalName == null) throw Util.unexpectedNull("fullLegalName", "name", reader)
                }
                2 -> {
                    initials = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit JSON
                    // null replaces whatever default initials would have had.
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    firstName = stringAdapter.fromJson(reader)
                    if (firstName == null) throw Util.unexpectedNull(
                        "firstName",
                        "first_name",
                        reader
                    )
                }
                4 -> {
                    lastName = stringAdapter.fromJson(reader)
                    if (lastName == null) throw Util.unexpectedNull("lastName", "last_name", reader)
                }
                5 -> {
                    gender = stringAdapter.fromJson(reader)
                    if (gender == null) throw Util.unexpectedNull("gender", "gender", reader)
                }
                6 -> {
                    dob = stringAdapter.fromJson(reader)
                    if (dob == null) throw Util.unexpectedNull("dob", "dob", reader)
                }
                7 -> {
                    streams = listOfStreamAdapter.fromJson(reader)
                    if (streams == null) throw Util.unexpectedNull("streams", "streams", reader)
                }
                8 -> {
                    allergies = stringAdapter.fromJson(reader)
                    if (allergies == null) throw Util.unexpectedNull(
                        "allergies",
                        "allergies",
                        reader
                    )
                    // 0x100 is bit 8, the position of allergies among the constructor parameters;
                    // history, medications and pcp below clear bits 9, 10 and 11 the same way.
                    mask = mask and 0x00000100.inv()
                }
                9 -> {
                    history = stringAdapter.fromJson(reader)
                    if (history == null) throw Util.unexpectedNull("history", "history", reader)
                    mask = mask and 0x00000200.inv()
                }
                10 -> {
                    medications = stringAdapter.fromJson(reader)
                    if (medications == null) throw Util.unexpectedNull(
                        "medications",
                        "medications",
                        reader
                    )
                    mask = mask and 0x00000400.inv()
                }
                11 -> {
                    pcp = stringAdapter.fromJson(reader)
                    if (pcp == null) throw Util.unexpectedNull("pcp", "primary_care_physician", reader)
                    mask = mask and 0x00000800.inv()
                }
                12 -> {
                    profileImageUrl = stringAdapter.fromJson(reader)
                    if (profileImageUrl == null) throw Util.unexpectedNull(
                        "profileImageUrl",
                        "profile_image_url",
                        reader
                    )
                }
                13 -> {
                    displayFirstName = nullableStringAdapter.fromJson(reader)
                    displayFirstNameSet = true
                }
                14 -> {
                    redDot = booleanAdapter.fromJson(reader)
                    if (redDot == null) throw Util.unexpectedNull("redDot", "redDot", reader)
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<Dependent>? = constructorRef
        // 0xFFFFF0FB is -1 with bits 2, 8, 9, 10 and 11 cleared, so this holds only when initials,
        // allergies, history, medications and pcp were all present; for example, JSON lacking only
        // initials leaves mask at 0xFFFFF0FF and takes the else branch.
        val dependent = when(mask == 0xFFFFF0FB.toInt()) {
            true -> {
                // Reaching here means every defaulted field was read, so the casts of allergies,
                // history, medications and pcp never see null; required fields still need their
                // own missing-key checks.
                Dependent(
                        id ?: throw Util.missingProperty("id", "id", reader),
                        fullLegalName ?: throw Util.missingProperty("fullLegalName", "name", reader),
                        initials,
                        firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
                        lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
                        gender ?: throw Util.missingProperty("gender", "gender", reader),
                        dob ?: throw Util.missingProperty("dob", "dob", reader),
                        streams ?: throw Util.missingProperty("streams", "streams", reader),
                        allergies as String,
                        history as String,
                        medications as String,
                        pcp as String,
                        profileImageUrl ?: throw Util.missingProperty("profileImageUrl", "profile_image_url", reader)
                )
            }
            else ->  {
                    // Looks up the constructor taking the thirteen declared parameters plus an Int
                    // mask and Moshi's default-constructor marker; these types must match
                    // Dependent's constructor exactly or the lookup throws.
                    val localConstructor1: Constructor<Dependent> = localConstructor
                        ?: Dependent::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                        ).also { this.constructorRef = it }
                    // Passing mask tells the constructor which arguments to replace with defaults:
                    // a set bit, such as bit 8 when allergies was absent, makes it ignore the null
                    // passed in that slot; the trailing null fills the marker parameter.
                    localConstructor1.newInstance(
                        id ?: throw Util.missingProperty("id", "id", reader),
                        fullLegalName ?: throw Util.missingProperty("fullLegalName", "name", reader),
                        initials,
                        firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
                        lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
                        gender ?: throw Util.missingProperty("gender", "gender", reader),
                        dob ?: throw Util.missingProperty("dob", "dob", reader),
                        streams ?: throw Util.missingProperty("streams", "streams", reader),
                        allergies,
                        history,
                        medications,
                        pcp,
                        profileImageUrl ?: throw Util.missingProperty("profileImageUrl", "profile_image_url", reader),
                        mask,
                        null
                )
            }
        }
        // Applied after construction because displayFirstName is set as a property rather than
        // passed to either constructor.
        if (displayFirstNameSet) {
            dependent.displayFirstName = displayFirstName
        }
        // An absent redDot key keeps the value the new object already holds.
        dependent.redDot = redDot ?: dependent.redDot
        return dependent
    }

    override fun toJson(writer: JsonWriter, value: Dependent?) {
        // Null is rejected here instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written under their JSON names, for example pcp as primary_care_physician, so
        // fromJson can read this output back.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.fullLegalName)
        writer.name("initials")
        nullableStringAdapter.toJson(writer, value.initials)
        writer.name("first_name")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("gender")
        stringAdapter.toJson(writer, value.gender)
        writer.name("dob")
        stringAdapter.toJson(writer, value.dob)
        writer.name("streams")
        listOfStreamAdapter.toJson(writer, value.streams)
        writer.name("allergies")
        stringAdapter.toJson(writer, value.allergies)
        writer.name("history")
        stringAdapter.toJson(writer, value.history)
        writer.name("medications")
        stringAdapter.toJson(writer, value.medications)
        writer.name("primary_care_physician")
        stringAdapter.toJson(writer, value.pcp)
        writer.name("profile_image_url")
        stringAdapter.toJson(writer, value.profileImageUrl)
        writer.name("displayFirstName")
        nullableStringAdapter.toJson(writer, value.displayFirstName)
        writer.name("redDot")
        booleanAdapter.toJson(writer, value.redDot)
        writer.endObject()
    }
}
