/*
 * Converts `UpdateUserProfile` to and from a JSON object whose keys are snake_case names. Reading
 * looks up each key's index in `options`, decodes the value with one of four delegate adapters
 * taken from Moshi at construction, and clears that index's bit in a mask. When every one of the
 * nineteen keys was present, the primary constructor is called directly. Otherwise a reflective
 * defaults constructor receives the mask so that absent properties keep their declared defaults;
 * that constructor is looked up once and cached. Writing always emits all nineteen keys in a fixed
 * order.
 */
package com.welnevan.androidsdk.settings.model

import com.welnevan.androidsdk.shared.data.UserPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateUserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateUserProfile>() {

    /**
     * Index i here is the `when` branch number in `fromJson` and also bit i of the mask, so
     * reordering or inserting names shifts all three together; `selectName` returns -1 for any
     * name not listed.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "first_name",
            "last_name",
            "display_first_name",
            "pronouns",
            "gender_identity",
            "email",
            "dob",
            "gender",
            "history",
            "medications",
            "allergies",
            "zipcode",
            "location",
            "phone",
            "primary_care_physician",
            "agree_to_marketing_push_notifications",
            "current_location",
            "race_or_ethnicity",
            "preferences"
        )
    /**
     * One instance serves every `String?` property, not only `firstName`.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")
    /**
     * Shared by `genderIdentity` and `raceOrEthnicity`.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "genderIdentity")
    /**
     * `javaObjectType` requests the boxed `java.lang.Boolean`, so a JSON null can be held.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "agreeToMarketingPush")
    private val nullableUserPreferencesAdapter: JsonAdapter<UserPreferences?> =
        moshi.adapter(UserPreferences::class.java, emptySet(), "preferences")

    /**
     * Filled by the first `fromJson` call that misses a key; if two threads race, both do the
     * lookup and either result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<UpdateUserProfile>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UpdateUserProfile)"

    /**
     * A key with an explicit JSON null still clears its bit, so null overrides the constructor
     * default, while an absent key keeps the default; a repeated key overwrites the earlier value
     * and clears the same bit again.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): UpdateUserProfile {
        // Each cleared bit marks a property read from JSON; set bits use the constructor defaults
        var mask0 = -1
        var firstName: String? = null
        var lastName: String? = null
        var displayFirstName: String? = null
        var pronouns: String? = null
        var genderIdentity: List<String>? = null
        var email: String? = null
        var dob: String? = null
        var gender: String? = null
        var history: String? = null
        var medications: String? = null
        var allergies: String? = null
        var zipcode: String? = null
        var location: String? = null
        var phone: String? = null
        var pcp: String? = null
        var agreeToMarketingPush: Boolean? = null
        var currentLocation: String? = null
        var raceOrEthnicity: List<String>? = null
        var preferences: UserPreferences? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    // Each branch clears exactly its own bit: 0xfffffffe clears bit 0 here, and
                    // branch 18 below uses 0xfffbffff to clear bit 18.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    displayFirstName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    pronouns = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    genderIdentity = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    dob = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    gender = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    history = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    medications = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    allergies = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    zipcode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    location = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    pcp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    agreeToMarketingPush = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    currentLocation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    raceOrEthnicity = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    preferences = nullableUserPreferencesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                -1 -> {
                    // An unknown key's name and value are both consumed so the next `hasNext` call
                    // sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfff80000 has bits 0–18 clear and 19–31 set, so this holds only when all nineteen keys
        // appeared; if only "preferences" is missing, bit 18 stays set, the mask is 0xfffc0000,
        // and the else branch runs.
        if (mask0 == 0xfff80000.toInt()) {
            // All properties were read, so no defaults are needed and no reflection happens.
            return UpdateUserProfile(
                firstName,
                lastName,
                displayFirstName,
                pronouns,
                genderIdentity,
                email,
                dob,
                gender,
                history,
                medications,
                allergies,
                zipcode,
                location,
                phone,
                pcp,
                agreeToMarketingPush,
                currentLocation,
                raceOrEthnicity,
                preferences
            )
        } else {
            // The parameter list is the nineteen property types in declaration order followed by
            // the `Int` mask and the marker type, the shape Kotlin gives a constructor with
            // default arguments. If `UpdateUserProfile`'s constructor changes, this list must
            // change with it, or `getDeclaredConstructor` throws `NoSuchMethodException`.
            val localConstructor: Constructor<UpdateUserProfile> = this.constructorRef
                ?: UpdateUserProfile::class.java.getDeclaredConstructor(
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
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    List::class.java,
                    UserPreferences::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The constructor substitutes the default for each property whose bit is still set in
            // `mask0`; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                firstName,
                lastName,
                displayFirstName,
                pronouns,
                genderIdentity,
                email,
                dob,
                gender,
                history,
                medications,
                allergies,
                zipcode,
                location,
                phone,
                pcp,
                agreeToMarketingPush,
                currentLocation,
                raceOrEthnicity,
                preferences,
                mask0,
                null
            )
        }
    }

    /**
     * Each key string below must match its entry in `options`, or a value written here would be
     * skipped as unknown when read back.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateUserProfile?) {
        // A null top-level value is rejected; the message names `nullSafe()` as the wrapper that
        // accepts it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("display_first_name")
        nullableStringAdapter.toJson(writer, value_.displayFirstName)
        writer.name("pronouns")
        nullableStringAdapter.toJson(writer, value_.pronouns)
        writer.name("gender_identity")
        nullableListOfStringAdapter.toJson(writer, value_.genderIdentity)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("dob")
        nullableStringAdapter.toJson(writer, value_.dob)
        writer.name("gender")
        nullableStringAdapter.toJson(writer, value_.gender)
        writer.name("history")
        nullableStringAdapter.toJson(writer, value_.history)
        writer.name("medications")
        nullableStringAdapter.toJson(writer, value_.medications)
        writer.name("allergies")
        nullableStringAdapter.toJson(writer, value_.allergies)
        writer.name("zipcode")
        nullableStringAdapter.toJson(writer, value_.zipcode)
        writer.name("location")
        nullableStringAdapter.toJson(writer, value_.location)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("primary_care_physician")
        nullableStringAdapter.toJson(writer, value_.pcp)
        writer.name("agree_to_marketing_push_notifications")
        nullableBooleanAdapter.toJson(writer, value_.agreeToMarketingPush)
        writer.name("current_location")
        nullableStringAdapter.toJson(writer, value_.currentLocation)
        writer.name("race_or_ethnicity")
        nullableListOfStringAdapter.toJson(writer, value_.raceOrEthnicity)
        writer.name("preferences")
        nullableUserPreferencesAdapter.toJson(writer, value_.preferences)
        writer.endObject()
    }
}
