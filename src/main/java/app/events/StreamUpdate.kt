/*
 * Models updates tied to a message stream, with the stream id exposed through the base class's
 * open property so any subclass can be read uniformly.
 */
package app.events

import com.welnevan.androidsdk.data.UserType

/**
 * The base property is nullable, but most subclasses override it with a non-null String, which
 * Kotlin allows as a narrowing override.
 */
sealed class StreamUpdate(open val stream: String?) {

    data class NewMessage(
            val messageId: String,
            override val stream: String,
            val senderId: Int?
    ) : StreamUpdate(stream)

    data class VideoNow(override val stream: String) : StreamUpdate(stream)

    data class Typing(
            val name: String,
            val userId: String?,
            val type: UserType,
            override val stream: String
    ) : StreamUpdate(stream)

    data class EncounterUpdated(
            val encounterId: String,
            val messageId: String?,
            override val stream: String
    ) : StreamUpdate(stream)

    data class BenefitsUpdated(override val stream: String) : StreamUpdate(stream)

    data class BenefitsRTEFailure(
            val errorMessage: String,
            override val stream: String
    ) : StreamUpdate(stream)

    /**
     * This is the only subclass that passes null to the base, since a plan start carries no
     * stream.
     */
    data class PlanStarted(val planId: Int) : StreamUpdate(null)
}
