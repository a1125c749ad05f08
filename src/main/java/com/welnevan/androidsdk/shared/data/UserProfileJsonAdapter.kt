/*
 * Converts a UserProfile to and from a JSON object whose keys are the snake_case names listed in
 * options. Reading walks the object once, storing each known key's value in a local and clearing
 * one bit of mask0 for each defaulted constructor parameter it sees. After the loop, the mask
 * decides how the object is built. If every defaulted parameter was present, the primary
 * constructor is called. Otherwise the default-argument constructor is found by reflection, cached
 * in constructorRef and passed the mask. Writing emits every property in a fixed key order, with
 * gender, which is not a constructor parameter, set or written last.
 */
package com.welnevan.androidsdk.shared.data

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.PayorPlan
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.UserType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Holds only adapters obtained once from the given Moshi instance and a cached constructor, so one
 * instance can be reused for many reads and writes.
 */
class UserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfile>() {

    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson depend on this exact order. Adding, removing or reordering a key means renumbering
     * those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "credential_id",
        "first_name",
        "last_name",
        "email",
        "name",
        "type",
        "initials",
        "dob",
        "history",
        "medications",
        "allergies",
        "zipcode",
        "phone",
        "dependents",
        "streams",
        "primary_care_physician",
        "tracker_id",
        "profile_image_url",
        "agree_to_marketing_push_notifications",
        "registration_age",
        "current_location",
        "gender_identity",
        "display_first_name",
        "pronouns",
        "payor_plans",
        "race_or_ethnicity",
        "preferences",
        "gender"
    )

    /**
     * This one adapter reads and writes every String property that may not be null. The adapter
     * can still return null for a JSON null; fromJson rejects that with unexpectedNull. The last
     * argument only names a property for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val userTypeAdapter: JsonAdapter<UserType> = moshi.adapter(
        UserType::class.java,
        emptySet(),
        "type"
    )

    /**
     * Built from the same String type as stringAdapter. It differs only in its declared Kotlin
     * type, so its null results are stored rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "initials"
    )

    /**
     * Dependents, streams and payor plans each get their own parameterized list adapter, because
     * Moshi resolves the element adapter from the full List<T> type.
     */
    private val listOfDependentAdapter: JsonAdapter<List<Dependent>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Dependent::class.java),
        emptySet(),
        "dependents"
    )

    private val listOfStreamAdapter: JsonAdapter<List<Stream>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Stream::class.java),
        emptySet(),
        "streams"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "agreeToMarketingPush"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "maxDependentRegistrationAge"
    )

    /**
     * Shared by the gender_identity and race_or_ethnicity keys, both of which are nullable lists
     * of strings.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "genderIdentity"
    )

    private val listOfPayorPlanAdapter: JsonAdapter<List<PayorPlan>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PayorPlan::class.java),
        emptySet(),
        "payorPlans"
    )

    private val nullableUserPreferencesAdapter: JsonAdapter<UserPreferences?> = moshi.adapter(
        UserPreferences::class.java,
        emptySet(),
        "preferences"
    )

    @Volatile
    private var constructorRef: Constructor<UserProfile>? = null

    override fun toString(): String {
        // 33 is the exact length of the built text, "GeneratedJsonAdapter(" (21) + "UserProfile"
        // (11) + ")" (1), so the builder never grows.
        return buildString(33) {
            append("GeneratedJsonAdapter(")
            append("UserProfile")
            append(')')
        }
    }

    /**
     * Each property gets a local that stays null until its key is read; null therefore means
     * "absent" for non-null properties. For nullable properties, absent and explicit JSON null are
     * told apart only by the mask bit. If a key appears twice, the later value overwrites the
     * earlier one.
     */
    override fun fromJson(reader: JsonReader): UserProfile? {
        var id: String? = null
        var credentialId: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var fullLegalName: String? = null
        var type: UserType? = null
        var initialsNullable: String? = null
        var dob: String? = null
        var history: String? = null
        var medications: String? = null
        var allergies: String? = null
        var zipcode: String? = null
        var phone: String? = null
        var dependents: List<Dependent>? = null
        var streams: List<Stream>? = null
        var primaryCarePhysician: String? = null
        var analyticsTrackerIdNullable: String? = null
        var profileImageUrl: String? = null
        var agreeToMarketingPushNullable: Boolean? = null
        var maxDependentRegistrationAgeNullable: Int? = null
        var currentLocation: String? = null
        var genderIdentityNullable: List<String>? = null
        var displayFirstName: String? = null
        var pronouns: String? = null
        var payorPlans: List<PayorPlan>? = null
        var raceOrEthnicityNullable: List<String>? = null
        var preferencesNullable: UserPreferences? = null
        var gender: String? = null
        // A cleared bit marks a constructor parameter with a default that was present in the JSON
        var mask0 = -1
        // The reader must be positioned at the start of an object; any other token makes
        // beginObject throw.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options without allocating a String for
            // known names.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys return -1 and are skipped along with their whole value, so
                    // extra server fields are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                // id, credential_id and type clear no mask bit because their constructor
                // parameters have no default. Their absence is caught only after the loop, by
                // missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> credentialId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "credentialId",
                        "credential_id",
                        reader
                    )

                2 -> {
                    firstName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firstName", "first_name", reader)
                    // Bit n of mask0 stands for constructor parameter n, counted from 0. firstName
                    // is parameter 2, and 0xfffffffb has only bit 2 cleared, so ANDing marks
                    // firstName as supplied while leaving every other bit as it was.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    lastName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastName", "last_name", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    email = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("email", "email", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    fullLegalName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fullLegalName", "name", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> type = userTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                7 -> {
                    // An explicit JSON null is stored here and still clears bit 7. The constructor
                    // therefore receives null rather than its default, whereas a missing key
                    // leaves the bit set so the default applies.
                    initialsNullable = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    dob = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("dob", "dob", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    history = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("history", "history", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    medications = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("medications", "medications", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    allergies = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("allergies", "allergies", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    zipcode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("zipcode", "zipcode", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    phone = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("phone", "phone", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    dependents = listOfDependentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("dependents", "dependents", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                15 -> {
                    streams = listOfStreamAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("streams", "streams", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    primaryCarePhysician = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    analyticsTrackerIdNullable = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    profileImageUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "profileImageUrl",
                            "profile_image_url",
                            reader
                        )
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    agreeToMarketingPushNullable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                20 -> {
                    maxDependentRegistrationAgeNullable = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }

                21 -> {
                    currentLocation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                22 -> {
                    genderIdentityNullable = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }

                23 -> {
                    displayFirstName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }

                24 -> {
                    pronouns = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }

                25 -> {
                    payorPlans = listOfPayorPlanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("payorPlans", "payor_plans", reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }

                26 -> {
                    raceOrEthnicityNullable = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }

                27 -> {
                    preferencesNullable = nullableUserPreferencesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }

                // gender is read like the other required strings but touches no mask bit. It is
                // not passed to either constructor and is only assigned after the object exists.
                28 -> gender = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gender", "gender", reader)

            }
        }
        // endObject consumes the closing brace. A second object read from the same reader then
        // starts at the right token.
        reader.endObject()
        // All defaulted parameters were present, so the primary constructor can be used directly
        if (mask0 == 0xf0000043.toInt()) {
            // Reached only when mask0 equals 0xf0000043, that is, bits 4 through 27 all cleared.
            // Bits 0, 1 and 6 (id, credentialId, type) and 28 to 31 (no parameter) are never
            // touched. Every non-null local cast with `as String` was therefore read and
            // null-checked in the loop, so those casts cannot see null.
            return UserProfile(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                credentialId = credentialId ?: throw Util.missingProperty(
                    "credentialId",
                    "credential_id",
                    reader
                ),
                firstName = firstName as String,
                lastName = lastName as String,
                email = email as String,
                fullLegalName = fullLegalName as String,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                initials = initialsNullable,
                dob = dob as String,
                history = history as String,
                medications = medications as String,
                allergies = allergies as String,
                zipcode = zipcode as String,
                phone = phone as String,
                dependents = dependents as MutableList<Dependent>,
                streams = streams as MutableList<Stream>,
                primaryCarePhysician = primaryCarePhysician,
                analyticsTrackerId = analyticsTrackerIdNullable,
                profileImageUrl = profileImageUrl as String,
                agreeToMarketingPush = agreeToMarketingPushNullable,
                maxDependentRegistrationAge = maxDependentRegistrationAgeNullable,
                currentLocation = currentLocation,
                genderIdentity = genderIdentityNullable as MutableList<String>?,
                displayFirstName = displayFirstName,
                pronouns = pronouns,
                payorPlans = payorPlans as List<PayorPlan>,
                raceOrEthnicity = raceOrEthnicityNullable as MutableList<String>?,
                preferences = preferencesNullable
            ).apply {
                // A missing gender key leaves the local null, so the property keeps whatever value
                // the UserProfile construction gave it instead of being overwritten.
                this.gender = gender ?: this.gender
            }
        } else {
            // The lookup lists the 28 property types in constructor order, then an Int for the
            // mask and the marker class. This is the signature of the constructor Kotlin adds for
            // parameters with defaults. A change to UserProfile's parameters or their order makes
            // getDeclaredConstructor throw NoSuchMethodException here.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: UserProfile::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                UserType::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                UserPreferences::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Absent properties are passed as null and their set bits tell the constructor to use
            // the defaults instead. The required three still throw missingProperty before
            // construction. The trailing null fills the marker parameter, which carries no value.
            // For example, JSON with only id, credential_id, type and email gives a mask with only
            // bit 4 additionally cleared, so every other defaulted parameter takes its default.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                credentialId ?: throw Util.missingProperty(
                    "credentialId",
                    "credential_id",
                    reader
                ),
                firstName,
                lastName,
                email,
                fullLegalName,
                type ?: throw Util.missingProperty("type", "type", reader),
                initialsNullable,
                dob,
                history,
                medications,
                allergies,
                zipcode,
                phone,
                dependents,
                streams,
                primaryCarePhysician,
                analyticsTrackerIdNullable,
                profileImageUrl,
                agreeToMarketingPushNullable,
                maxDependentRegistrationAgeNullable,
                currentLocation,
                genderIdentityNullable,
                displayFirstName,
                pronouns,
                payorPlans,
                raceOrEthnicityNullable,
                preferencesNullable,
                mask0,
                null
            ).apply {
                // Same post-construction step as the primary path. The reflective path must keep
                // it, or a supplied gender would be lost.
                this.gender = gender ?: this.gender
            }
        }
    }

    /**
     * Writes every property on each call, in the same key order as options followed by gender.
     * Whether null values appear as JSON nulls or are left out depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: UserProfile?
    ) {
        // Nullable top-level values are refused here rather than written as JSON null; callers
        // that need that must use the adapter's nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Property values are written through the same adapters used for reading, so a custom
        // UserType, Dependent or similar adapter registered with Moshi affects both directions.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("credential_id")
        stringAdapter.toJson(writer, value_.credentialId)
        writer.name("first_name")
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value_.lastName)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        stringAdapter.toJson(writer, value_.fullLegalName)
        writer.name("type")
        userTypeAdapter.toJson(writer, value_.type)
        writer.name("initials")
        nullableStringAdapter.toJson(writer, value_.initials)
        writer.name("dob")
        stringAdapter.toJson(writer, value_.dob)
        writer.name("history")
        stringAdapter.toJson(writer, value_.history)
        writer.name("medications")
        stringAdapter.toJson(writer, value_.medications)
        writer.name("allergies")
        stringAdapter.toJson(writer, value_.allergies)
        writer.name("zipcode")
        stringAdapter.toJson(writer, value_.zipcode)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("dependents")
        listOfDependentAdapter.toJson(writer, value_.dependents)
        writer.name("streams")
        listOfStreamAdapter.toJson(writer, value_.streams)
        writer.name("primary_care_physician")
        nullableStringAdapter.toJson(writer, value_.primaryCarePhysician)
        writer.name("tracker_id")
        nullableStringAdapter.toJson(writer, value_.analyticsTrackerId)
        writer.name("profile_image_url")
        stringAdapter.toJson(writer, value_.profileImageUrl)
        writer.name("agree_to_marketing_push_notifications")
        nullableBooleanAdapter.toJson(writer, value_.agreeToMarketingPush)
        writer.name("registration_age")
        nullableIntAdapter.toJson(writer, value_.maxDependentRegistrationAge)
        writer.name("current_location")
        nullableStringAdapter.toJson(writer, value_.currentLocation)
        writer.name("gender_identity")
        nullableListOfStringAdapter.toJson(writer, value_.genderIdentity)
        writer.name("display_first_name")
        nullableStringAdapter.toJson(writer, value_.displayFirstName)
        writer.name("pronouns")
        nullableStringAdapter.toJson(writer, value_.pronouns)
        writer.name("payor_plans")
        listOfPayorPlanAdapter.toJson(writer, value_.payorPlans)
        writer.name("race_or_ethnicity")
        nullableListOfStringAdapter.toJson(writer, value_.raceOrEthnicity)
        writer.name("preferences")
        nullableUserPreferencesAdapter.toJson(writer, value_.preferences)
        writer.name("gender")
        // gender is written with the non-null adapter after all constructor properties, mirroring
        // how fromJson handles it apart from the constructor.
        stringAdapter.toJson(writer, value_.gender)
        writer.endObject()
    }
}
