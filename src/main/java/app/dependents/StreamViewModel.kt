/*
 * Holds display state for one stream row and is refreshed in place from a Stream. An active
 * encounter that is unqueued or assigned shows its doctor; otherwise the stream's plan is shown.
 * Equality and hashing are hand-written over the display fields.
 */
package app.dependents

import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.User

data class StreamViewModel(
    val streamId: String,
    var planId: Int = 0,
    var header: String = "",
    var details: String = "",
    var typing: Boolean = false,
    var redDot: Boolean = false,
    var timeSince: Long? = null,
    var user: User? = null,
    var imageUrl: String = ""
) {

    fun updateFromStream(stream: Stream) {
        // The model may only be updated from its own stream; a different ID throws.
        if (streamId != stream.id) {
            throw IllegalArgumentException("Mismatched stream IDs")
        }

        stream.activeEncounter?.run {
            // Inside run, doctor and lastUpdated come from the active encounter. The return exits
            // updateFromStream, so the plan fields below are skipped.
            if (stream.patientQueueStatus == null ||
                stream.patientQueueStatus?.status == QueueStatus.ASSIGNED
            ) {
                header = doctor?.name ?: ""
                details = doctor?.title?.uppercase(java.util.Locale.getDefault()) ?: ""
                user = doctor
                timeSince = lastUpdated?.millis
                imageUrl = ""
                planId = stream.plan?.id ?: 0
                return
            }
        }
        // Reached when there is no active encounter or the queue status is anything but ASSIGNED.
        // Both paths leave typing and redDot untouched.
        header = stream.plan?.name ?: ""
        details = stream.plan?.config?.serviceHours?.uppercase(java.util.Locale.getDefault()) ?: ""
        imageUrl = stream.plan?.logoImageUrl ?: ""
        timeSince = null
        user = null
        planId = stream.plan?.id ?: 0
    }

    // planId is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (other !is StreamViewModel) return false
        return streamId == other.streamId && header == other.header && details == other.details &&
            typing == other.typing && redDot == other.redDot && timeSince == other.timeSince &&
            user == other.user && imageUrl == other.imageUrl
    }

    /**
     * Mirrors equals field for field, so equal models share a hash code.
     */
    override fun hashCode(): Int {
        var result = streamId.hashCode()
        result = result * 31 + header.hashCode()
        result = result * 31 + details.hashCode()
        result = result * 31 + typing.hashCode()
        result = result * 31 + redDot.hashCode()
        result = result * 31 + (timeSince?.hashCode() ?: 0)
        result = result * 31 + (user?.hashCode() ?: 0)
        result = result * 31 + imageUrl.hashCode()
        return result
    }
}
