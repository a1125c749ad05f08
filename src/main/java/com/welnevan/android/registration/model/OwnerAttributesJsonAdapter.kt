/*
 * Reads and writes OwnerAttributes as a JSON object with the keys first_name, last_name, zip,
 * gender and dob. Each known key read stores a local and clears one bit of mask0, and unknown keys
 * are skipped. If all five keys appeared, the primary constructor is called; otherwise a cached
 * reflective constructor applies the class defaults for each key left out. The four String
 * properties must be non-null when present, while dob may be null.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.joda.time.DateTime

class OwnerAttributesJsonAdapter(moshi: Moshi) : JsonAdapter<OwnerAttributes>() {

    private val options: JsonReader.Options = JsonReader.Options.of("first_name",
        "last_name",
        "zip",
        "gender",
        "dob")
    /**
     * Shared by all four String properties; the branches below reject a JSON null from it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet<Annotation>(), "firstName")
    /**
     * How a DateTime is read and written depends on the adapter registered for DateTime on this
     * Moshi instance.
     */
    private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter(DateTime::class.java,
        emptySet<Annotation>(), "dob")
    @Volatile
    private var constructorRef: Constructor<com.welnevan.android.registration.model.OwnerAttributes>? = null
    override fun toString(): String = "GeneratedJsonAdapter(OwnerAttributes)"
    override fun fromJson(reader: JsonReader): com.welnevan.android.registration.model.OwnerAttributes {
        var firstName: String? = null
        var lastName: String? = null
        var zip: String? = null
        var gender: String? = null
        var dob: DateTime? = null
        // Each bit still set marks a property that was absent from the JSON.
        var mask0 = -1

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A present but null first_name throws rather than falling back to the ""
                    // default; last_name, zip and gender behave the same way.
                    firstName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("firstName", "first_name", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("lastName", "last_name", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    zip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zip",
                        "zip", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    gender = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("gender", "gender", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    // dob accepts null; an explicit null clears bit 4 and yields the same null the
                    // default would give.
                    dob = nullableDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x1f covers the five property bits, so a match means each string was read non-null and
        // the casts below hold.
        if (mask0 == 0x0000001f.inv()) {
            return com.welnevan.android.registration.model.OwnerAttributes(
                firstName = firstName as String,
                lastName = lastName as String,
                zip = zip as String,
                gender = gender as String,
                dob = dob
            )
        }
        // Some properties are missing, so let the default-arguments constructor fill them in.
        val localConstructor: Constructor<com.welnevan.android.registration.model.OwnerAttributes> =
            this.constructorRef ?: com.welnevan.android.registration.model.OwnerAttributes::class.java
                .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                    String::class.java, DateTime::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // For example, a body with only first_name and last_name leaves mask0 at 0x3.inv(). Bits 2
        // to 4 stay set, so zip, gender and dob take their defaults "", "" and null, and the last
        // null fills the marker slot.
        return localConstructor.newInstance(firstName, lastName, zip, gender, dob, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: com.welnevan.android.registration.model.OwnerAttributes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order first_name, last_name, zip, gender, dob; a null dob is
        // written or dropped according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("first_name")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("zip")
        stringAdapter.toJson(writer, value.zip)
        writer.name("gender")
        stringAdapter.toJson(writer, value.gender)
        writer.name("dob")
        nullableDateTimeAdapter.toJson(writer, value.dob)
        writer.endObject()
    }
}
