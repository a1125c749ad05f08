package app.messaging

import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.VideoSession
import io.reactivex.Observable as l_2

interface ChatApi {

    // Streams
    fun getStream(streamId: String): l_2<Stream>?
    fun fetchAndUpdateActiveStream(streamId: String)
    fun fetchAndUpdateEncounterForActiveStream(encounterId: String)
    /**
     * Calls returning Unit give the caller no result or error to observe.
     */
    fun leaveStream(streamId: String)

    // Video
    fun getVideoSession(streamId: String): l_2<VideoSession>?

    // Message
    fun getMessage(messageId: String): l_2<Message>?
    fun deleteMessage(messageId: String?)

    /**
     * Stores an existing message; sendMessage takes plain text instead.
     */
    fun saveMessage(message: Message)
    fun clearMessages()

    // Assessment
    fun getAssessment(assessmentId: String): l_2<Assessment>?

    fun closeChat()
    fun sendMessage(text: String)
}
