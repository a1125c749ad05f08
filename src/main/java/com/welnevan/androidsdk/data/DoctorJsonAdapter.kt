/*
 * Converts Doctor objects to and from JSON for Moshi. fromJson reads keys into locals and records
 * in mask0 which defaulted fields arrived. When all of them did, it calls the Doctor constructor
 * directly; otherwise it calls the synthetic defaults constructor, which is looked up by
 * reflection once and cached in constructorRef. toJson writes all six keys in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [Doctor]
 */
public class DoctorJsonAdapter(moshi: Moshi) : JsonAdapter<Doctor>() {
    /**
     * 28 is the length of the built text.
     */
    public override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Doctor").append(')')
    }

    /**
     * Key order sets the indexes that the when branches in fromJson match, from id at 0 through
     * bio at 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "profile_image_url", "initials",
        "title", "bio")

    /**
     * Shared by the five non-null fields; fromJson throws when it yields null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "initials")

    /**
     * Volatile so that a constructor cached by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<Doctor>? = null

    public override fun fromJson(reader: JsonReader): Doctor {
        var id: String? = null
        var name: String? = null
        var profileImageUrl: String? = null
        var initials: String? = null
        var title: String? = null
        var bio: String? = null
        // Bits start set, and reading a defaulted field clears its bit (name 0x2, initials 0x8,
        // title 0x10, bio 0x20); a bit left set makes the defaults constructor use that field's
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An index of -1 means an unknown key, whose name and value are both skipped.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    name = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and (0x2.inv())
                }
                2 -> profileImageUrl = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("profileImageUrl", "profile_image_url", reader)
                3 -> {
                    // An explicit JSON null still clears the bit, so initials becomes null rather
                    // than the default empty string.
                    initials = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
                4 -> {
                    title = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    bio = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("bio", "bio", reader)
                    mask0 = mask0 and (0x20.inv())
                }
            }
        }
        reader.endObject()
        // 0xffffffc5 is -1 with those four bits cleared, so this is true only when name, initials,
        // title and bio were all read.
        if (mask0 == 0xffffffc5.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Doctor(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name as String,
                profileImageUrl = profileImageUrl ?: throw Util.missingProperty("profileImageUrl",
                        "profile_image_url", reader),
                initials = initials,
                title = title as String,
                bio = bio as String
            )
        }
        // Reflectively invoke the synthetic defaults constructor (includes default primitive values)
        val localConstructor: Constructor<Doctor> = this.constructorRef ?: Doctor::class.java.
                getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: JSON with just id and profile_image_url leaves mask0 at -1, so the other four
        // fields take their defaults; the final null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            profileImageUrl ?: throw Util.missingProperty("profileImageUrl", "profile_image_url", reader),
            initials,
            title,
            bio,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Doctor?): Unit {
        // Callers wrap this adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("profile_image_url")
        this.stringAdapter.toJson(writer, value_.profileImageUrl)
        writer.name("initials")
        this.nullableStringAdapter.toJson(writer, value_.initials)
        writer.name("title")
        this.stringAdapter.toJson(writer, value_.title)
        writer.name("bio")
        this.stringAdapter.toJson(writer, value_.bio)
        writer.endObject()
    }
}
