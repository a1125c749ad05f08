/*
 * Converts User objects to and from JSON with Moshi, using three delegate adapters: String,
 * nullable String and UserType. fromJson matches each key by its index in options and stores the
 * value in a local. It clears a mask bit for each of the five defaulted properties it reads. It
 * then calls the primary constructor if all five were present; otherwise it calls the Kotlin
 * defaults constructor, found by reflection and cached in constructorRef. toJson writes all nine
 * properties back in the same order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

/**
 * JSON adapter for [User].
 */
class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    @Volatile
    private var constructorRef: Constructor<User>? = null
    /**
     * The order must match fromJson's when branches, because selectName returns the index of the
     * matched name: 0 is id and 8 is pronouns.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "initials",
        "display_first_name",
        "first_name",
        "last_name",
        "name",
        "type",
        "profile_image_url",
        "pronouns"
    )
    /**
     * Both String adapters come from the same lookup. Only fromJson separates them, by throwing on
     * a null from this one.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "_id"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "_initials"
    )
    private val userTypeAdapter: JsonAdapter<UserType> = moshi.adapter(
        UserType::class.java,
        emptySet(), "_type"
    )

    override fun toString(): String {
        // 26 is the exact length of the result: 21 for GeneratedJsonAdapter(, 4 for User and 1 for
        // the closing parenthesis.
        val sb = StringBuilder(26)
        return sb.append("GeneratedJsonAdapter(").append("User").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): User {
        reader.beginObject()
        // A cleared bit marks a property with a default value that was present in the JSON.
        var mask = -1
        var id: String? = null
        var initials: String? = null
        var displayFirstName: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var fullLegalName: String? = null
        var type: UserType? = null
        var profileImageUrl: String? = null
        var pronouns: String? = null

        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their values. A repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // id, name, type and profile_image_url clear no mask bit because they have no
                    // default. A JSON null for any of them throws through Util.unexpectedNull.
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("_id", "id", reader)
                }

                1 -> {
                    // The nullable fields clear their bit even when the value is null, so an
                    // explicit null reaches the constructor instead of the empty-string default.
                    initials = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }

                2 -> {
                    displayFirstName = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }

                3 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }

                4 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }

                5 -> {
                    fullLegalName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("_fullLegalName", "name", reader)
                }

                6 -> {
                    type = userTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("_type", "type", reader)
                }

                7 -> {
                    profileImageUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("_profileImageUrl", "profile_image_url", reader)
                }

                8 -> {
                    pronouns = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }
            }
        }
        // -287 is -1 with bits 1–4 and 8 cleared (2 + 4 + 8 + 16 + 256 = 286). Bits 0, 5, 6 and 7
        // belong to the required properties and always stay set.
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used directly.
        if (mask == -287) {
            // The mask says nothing about the required properties, so each is null-checked here. A
            // missing one throws Util.missingProperty.
            return User(
                _id = id ?: throw Util.missingProperty("_id", "id", reader),
                _initials = initials,
                _displayFirstName = displayFirstName,
                _firstName = firstName,
                _lastName = lastName,
                _fullLegalName = fullLegalName ?: throw Util.missingProperty("_fullLegalName", "name", reader),
                _type = type ?: throw Util.missingProperty("_type", "type", reader),
                _profileImageUrl = profileImageUrl ?: throw Util.missingProperty(
                    "_profileImageUrl",
                    "profile_image_url",
                    reader
                ),
                _pronouns = pronouns
            )
        }
        // Otherwise the synthetic defaults constructor fills in the missing properties.
        val localConstructor: Constructor<User> = this.constructorRef
            ?: User::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                UserType::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For example, JSON that has every key except pronouns leaves bit 8 set, so the mask is
        // -31 and the constructor uses the default for pronouns. The final null fills the marker
        // parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("_id", "id", reader),
            initials,
            displayFirstName,
            firstName,
            lastName,
            fullLegalName ?: throw Util.missingProperty("_fullLegalName", "name", reader),
            type ?: throw Util.missingProperty("_type", "type", reader),
            profileImageUrl ?: throw Util.missingProperty(
                "_profileImageUrl",
                "profile_image_url",
                reader
            ),
            pronouns,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, user: User?) {
        // Writing a null User throws NullPointerException with this message, which is why user!!
        // below cannot fail.
        Objects.requireNonNull(user, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        // All nine names are always written. For null nullable fields, the writer's serializeNulls
        // setting decides whether they appear in the output.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, user!!._id)
        writer.name("initials")
        nullableStringAdapter.toJson(writer, user._initials)
        writer.name("display_first_name")
        nullableStringAdapter.toJson(writer, user._displayFirstName)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, user._firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, user._lastName)
        writer.name("name")
        stringAdapter.toJson(writer, user._fullLegalName)
        writer.name("type")
        userTypeAdapter.toJson(writer, user._type)
        writer.name("profile_image_url")
        stringAdapter.toJson(writer, user._profileImageUrl)
        writer.name("pronouns")
        nullableStringAdapter.toJson(writer, user._pronouns)
        writer.endObject()
    }
}
