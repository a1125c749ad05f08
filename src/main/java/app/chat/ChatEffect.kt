/*
 * Defines the closed set of effects that chat code emits for a consumer to act on. Each variant
 * carries only the data its handling needs. Data classes compare by their constructor values, and
 * objects are single shared instances for effects with no payload.
 */
package app.chat

import android.view.View
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.Doctor
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.DrateNex
import com.welnevan.androidsdk.data.QueueStatus
import com.welnevan.androidsdk.data.Stream

/**
 * Because the class is sealed, a `when` over ChatEffect can be exhaustive without an else branch,
 * so adding a variant makes every such `when` fail to compile until it handles the new case.
 */
sealed class ChatEffect {
    data class Loading(val isLoading: Boolean) : ChatEffect()
    data class EmptyMessage(val show: Boolean) : ChatEffect()
    data class AllowAttachment(val allow: Boolean) : ChatEffect()
    data class Accessibility(val announcement: String) : ChatEffect()
    data class EditMessage(val show: Boolean) : ChatEffect()
    data class SetStream(val stream: Stream) : ChatEffect()
    data class AskLocation(val show: Boolean, val isDependent: Boolean) : ChatEffect()
    data class Connectivity(val show: Boolean, val reconnectingIn: Long) : ChatEffect()
    data class Typing(val user: String?) : ChatEffect()
    data class LoadingMessages(val loading: Boolean) : ChatEffect()
    data class RetryMessage(val message: Message) : ChatEffect()
    /**
     * Only res is required: variable and duration default to null, and all three take part in
     * equality.
     */
    data class ShowToast(val res: Int, val variable: String? = null, val duration: Long? = null) : ChatEffect()
    data class Welcome(val name: String, val message: String) : ChatEffect()
    data class ShowProviderBio(val provider: Doctor) : ChatEffect()
    data class StartPicker(val path: String) : ChatEffect()
    data class ShowProgressNote(
        val progressNote: Message,
        val planName: String
    ): ChatEffect()
    data class ShowInactiveStreamMessage(val message: String?) : ChatEffect()
    data class ShowDrateNex(private val drateNex: DrateNex) : ChatEffect()
    data class ShowAssessment(val assessment: Assessment) : ChatEffect()
    data class ShowPreEncounterAlert(
        val body: String,
        val header: String
    ): ChatEffect()

    data class ShowErrorAlert(val message: String? = null) : ChatEffect()

    data class ShowQueueStatus(
        val color: Int,
        val title: String,
        val subtitle: String,
        val queueStatusType: QueueStatus?
    ): ChatEffect()

    data class ImageDetails(val previewImage: ConversationEvent.ImageEvent) : ChatEffect()
    /**
     * View does not override equals, so two ShowError values are equal only when they hold the
     * same View instance or both hold null, and the events are equal.
     */
    data class ShowError(val view: View?, val event: CirrusEvents) : ChatEffect()

    /**
     * Equality, hash and text form depend only on res, so two Snackbar instances with the same res
     * are equal.
     */
    class Snackbar protected constructor() : ChatEffect()
   {
       // Starts at 0, and only code inside Snackbar can change it.
       var res: Int = 0
           private set

       override fun equals(other: Any?): Boolean {
           if (this === other) return true
           if (other !is Snackbar) return false
           return res == other.res
       }

       override fun hashCode(): Int = res.hashCode()

       override fun toString(): String = "Snackbar(res=$res)"
   }

    /**
     * The payload-free effects below are singletons, so a consumer can match them with `is` or
     * `==` interchangeably.
     */
    object DismissError : ChatEffect()
    object HideQueueStatus : ChatEffect()
    object Finish : ChatEffect()
    object Reset : ChatEffect()
    object HideInactiveStreamMessage : ChatEffect()
    object Close : ChatEffect()
    object ClearInput : ChatEffect()
}
