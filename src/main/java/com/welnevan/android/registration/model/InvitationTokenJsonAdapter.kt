/*
 * Converts an InvitationToken to and from a JSON object with the single key invitation_token.
 * Reading clears bit 0 of mask0 when that key is seen. If the key was seen, the primary
 * constructor is called; otherwise a cached reflective constructor receives the mask and fills in
 * defaults. Writing always emits the one key.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InvitationTokenJsonAdapter(moshi: Moshi) : JsonAdapter<InvitationToken>() {

    /**
     * Index 0 here must match branch 0 in fromJson; selectName returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("invitation_token")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet<Annotation>(), "invitationToken")
    @Volatile
    private var constructorRef: Constructor<com.welnevan.android.registration.model.InvitationToken>? = null
    override fun toString(): String = "GeneratedJsonAdapter(InvitationToken)"
    override fun fromJson(reader: JsonReader): com.welnevan.android.registration.model.InvitationToken {
        var invitationToken: String? = null
        // Each bit still set marks a property that was absent from the JSON.
        var mask0 = -1

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null throws here instead of being stored, so a present key always
                    // yields a non-null string.
                    invitationToken = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("invitationToken", "invitation_token",
                            reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value after an unknown name is skipped whatever its shape, which leaves
                    // the reader on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Starting from -1, reading the key clears bit 0 and gives 0x1.inv(); a match proves the
        // key was read, so the cast below holds.
        if (mask0 == 0x00000001.inv()) {
            return InvitationToken(invitationToken as String)
        }
        // Some properties are missing, so let the default-arguments constructor fill them in.
        val localConstructor: Constructor<com.welnevan.android.registration.model.InvitationToken> =
            this.constructorRef ?: com.welnevan.android.registration.model.InvitationToken::class.java
                .getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Set bits in mask0 mark the parameters that take their defaults; the trailing null fills
        // the marker parameter.
        return localConstructor.newInstance(invitationToken, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: InvitationToken?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invitation_token")
        stringAdapter.toJson(writer, value.invitationToken)
        writer.endObject()
    }
}
