/*
 * Defines a sealed set of events for a messaging view: errors, loading and upload flags, list diff
 * results, stream and encounter updates, removed temporary messages and failed sends. Because the
 * hierarchy is sealed, a `when` over it can be exhaustive.
 */
package app.events

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import com.welnevan.androidsdk.data.Encounter
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.SendMessageFailureReason
import com.welnevan.androidsdk.data.Stream

sealed class MessagingEvent {

    sealed class MessagingError : MessagingEvent(){
        /**
         * The id carries both string and color resource annotations, so lint accepts either kind
         * of resource id here.
         */
        data class GenericError(@StringRes @ColorRes val resId: Int) : MessagingError()
    }

    data class Loading(val loading: Boolean = false) : MessagingEvent()

    data class DiffResult(val result: DiffUtil.DiffResult) : MessagingEvent()

    data class BackgroundStreamUpdated(val streamId: String?) : MessagingEvent()

    data class StreamUpdated(val stream: Stream) : MessagingEvent()

    data class EncounterUpdated(val encounter: Encounter) : MessagingEvent()

    data class UploadProgress(val loading: Boolean) : MessagingEvent()

    data class TempRemoved(val message: Message) : MessagingEvent()

    /**
     * Holds the temporary message that failed and the reason, and the error text defaults to null.
     */
    data class SendFailed(
            val tempMessage: Message,
            val reason: SendMessageFailureReason,
            val error: String? = null ): MessagingEvent()

    /**
     * A singleton object, so every use is the same instance and it holds no data.
     */
    object ResetEvent : MessagingEvent()

    data class StreamChanged(val streamId: String?) : MessagingEvent()
}
