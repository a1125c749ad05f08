package chat

import android.content.Intent
import androidx.lifecycle.LifecycleObserver as m_2
import androidx.recyclerview.widget.DiffUtil as h_2
import app.chat.ChatEffect
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.VideoSession
import io.reactivex.Observable as l_2
import kotlinx.coroutines.CoroutineScope as e0_2

/**
 * A chat screen that also handles video sessions, exposing scroll events and chat effects as
 * streams.
 */
internal interface VideoSessionView:e0_2, m_2 {
	fun startActivity(intent: Intent?)
	fun close()
	fun showTitle(encounterId: String)
	fun scrollEvents(): l_2<h_2.DiffResult>
	fun addMessage(message: Message)
	fun scrollToBottom()
	fun observeEvents(): l_2<ChatEffect>

	var videoSession: VideoSession?
	val messages: List<Message>

	fun sendMessage(chatMessage: Message)
}
