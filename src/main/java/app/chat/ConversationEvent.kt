package app.chat

import android.widget.ImageView
import com.welnevan.androidsdk.data.Message

sealed class ConversationEvent {
  /**
   * Objects carry no data and are singletons; data classes compare by value, so two events with
   * equal fields are equal.
   */
  data class ExitEncounterQueue(val encounterId: String) : ConversationEvent()
  object CloseEvent : ConversationEvent()
  /**
   * Holds a view reference, so an event kept past its screen keeps that view alive.
   */
  data class Image(val imageUrl: String, val view: ImageView, val eventId: String) :
      ConversationEvent()

  data class LoadAssessment(val assessmentName: String) : ConversationEvent()
  data class ProgressNote(val message: Message) : ConversationEvent()
  object DismissEvent : ConversationEvent()
  data class SendLocation(val location: String) : ConversationEvent()
  object RefreshEvent : ConversationEvent()
  data class TempMessage(val message: Message) : ConversationEvent()
  data class TransferEncounter(val streamId: String) : ConversationEvent()
  data class VideoEncounter(val streamId: String) : ConversationEvent()
}
