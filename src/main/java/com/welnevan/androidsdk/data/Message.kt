/*
 * Models a message that Moshi reads from JSON, with snake_case keys mapped to properties and
 * message_type strings mapped to Type. Besides its constructor fields, it tracks a pending
 * tempAttachment, which the attachment getter returns until a real attachment is assigned. The
 * helper properties classify the message by Type. The localized methods use translated content
 * only when the translation's language code matches the requested one. Equality and hashing rest
 * on id alone.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.shared.data.UserPreferences
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

/**
 * sender has no default, so JSON without a sender key cannot become a Message. Every other
 * property falls back to its default, and createdAt takes the time the object is built.
 */
@JsonClass(generateAdapter = true)
data class Message(
    var id: String = "-1",
    var body: String = "",
    @Json(name = "message_type") var messageType: Type = Type.Message,
    @Json(name = "stream_id") var streamId: String? = null,
    val metadata: MessageMetaData? = null,
    @Json(name = "created_at") var createdAt: DateTime = DateTime.now(),
    var sender: MessageParticipant,
    var headline: String? = null,
    @Json(name = "translated_message") var translatedMessage: TranslatedMessage? = null,
    var translate: Boolean? = false
) {
    // Falls back to the pending attachment until a sent one is set
    var attachment: Attachment? = null
        get() = field ?: tempAttachment
        set(value) {
            // Assigning null leaves tempAttachment in place, so the getter still returns the
            // pending attachment.
            if (value != null) {
                tempAttachment = null
            }
            field = value
        }

    /**
     * Properties declared in the class body, like this one, are outside the data class
     * constructor, so copy() does not carry them over.
     */
    var tempAttachment: Attachment? = null
    var isTemporary = false

    val encounterAction: MessageMetaData.Action?
        get() = metadata?.action

    fun hasAttachmentToSend(): Boolean = tempAttachment != null

    val isProgress: Boolean
        get() = messageType == Type.Progress

    val isMessage: Boolean
        get() = messageType == Type.Message

    val isPreEncounter: Boolean
        get() = messageType == Type.PreEncounterAlert

    /**
     * An Encounter-type message with no metadata action does not count as an encounter.
     */
    val isEncounter: Boolean
        get() = messageType == Type.Encounter && encounterAction != null

    val isFormattedUniversalMessage: Boolean
        get() = messageType == Type.Universal

    val isPatientSender: Boolean
        get() = sender.isPatient

    fun localizedHeadline(languageCode: String = UserPreferences.Language.ENGLISH.code): String? =
        if (translatedMessage?.languageCode == languageCode) {
            translatedMessage?.headline
        } else {
            headline
        }

    /**
     * This follows the same rule as localizedHeadline, applied to body.
     */
    fun localizedBody(languageCode: String = UserPreferences.Language.ENGLISH.code): String? =
        if (translatedMessage?.languageCode == languageCode) {
            translatedMessage?.body
        } else {
            body
        }

    fun localizedActionButton(languageCode: String = UserPreferences.Language.ENGLISH.code): ActionButton? =
        if (translatedMessage?.languageCode == languageCode) {
            translatedMessage?.metadata?.actionButton
        } else {
            metadata?.actionButton
        }

    enum class Type {
        @Json(name = "progress")
        Progress,

        @Json(name = "message")
        Message,

        @Json(name = "prealert")
        PreEncounterAlert,

        @Json(name = "encounter")
        Encounter,

        @Json(name = "video_start")
        VideoStart,

        @Json(name = "video_end")
        VideoEnd,

        @Json(name = "universal")
        Universal,
    }

    override fun equals(other: Any?): Boolean {
        other!!
        // Two Messages are equal when both are exactly Message and share an id. So versions with
        // different bodies compare equal, and so do separate messages that keep the default id
        // "-1".
        return other::class.java == Message::class.java && id == (other as Message).id
    }

    /**
     * The hash uses only id, matching equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        /**
         * Every other field takes its default, so id is "-1" and createdAt is the moment this is
         * called.
         */
        fun newMessage(body: String, sender: MessageParticipant) = Message(body = body, sender = sender)
    }
}
