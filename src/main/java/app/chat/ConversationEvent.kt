/*
 * Defines the closed set of conversation events, each carrying only the data its handler needs.
 * Because the class is sealed, a `when` over these events can be exhaustive.
 */
package app.chat

import android.widget.ImageView
import com.welnevan.androidsdk.data.Message

sealed class ConversationEvent {
  data class ExitEncounterQueueEvent(val encounterId: String) : ConversationEvent()
  /**
   * Events without data are singleton objects, so they compare by identity.
   */
  object CloseEvent : ConversationEvent()
  /**
   * This is the only event that holds a view object, and data-class equality compares that view
   * along with imageUrl and eventId.
   */
  data class ImageEvent(val imageUrl: String, val view: ImageView, val eventId: String) :
      ConversationEvent()

  data class LoadAssessmentEvent(val assessmentName: String) : ConversationEvent()
  data class ProgressNoteEvent(val message: Message) : ConversationEvent()
  object DismissEvent : ConversationEvent()
  data class SendLocationEvent(val location: String) : ConversationEvent()
  object RefreshEvent : ConversationEvent()
  data class TempMessageEvent(val message: Message) : ConversationEvent()
  data class TransferEncounterEvent(val streamId: String) : ConversationEvent()
  data class VideoEncounterEvent(val streamId: String) : ConversationEvent()
}
