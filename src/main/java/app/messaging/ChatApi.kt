/*
 * Declares chat operations over streams, video sessions, messages and assessments. The lookups
 * return nullable Observables, while the fetch-and-update, leave, delete, save, clear, close and
 * send methods return nothing.
 */
package app.messaging

import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.VideoSession
import io.reactivex.Observable

interface ChatApi {

    // Streams
    fun getStream(streamId: String): Observable<Stream>?
    fun fetchAndUpdateActiveStream(streamId: String)
    fun fetchAndUpdateEncounterForActiveStream(encounterId: String)
    fun leaveStream(streamId: String)

    // Video
    fun getVideoSession(streamId: String): Observable<VideoSession>?

    // Message
    fun getMessage(messageId: String): Observable<Message>?
    fun deleteMessage(messageId: String?)

    fun saveMessage(message: Message)
    fun clearMessages()

    // Assessment
    fun getAssessment(assessmentId: String): Observable<Assessment>?

    fun closeChat()
    fun sendMessage(text: String)
}
