package chat

import android.content.Intent
import androidx.lifecycle.m_2
import androidx.recyclerview.widget.h_2
import app.chat.ChatEffect
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.VideoSession
import io.reactivex.l_2
import na.e0_2

/**
 * A chat screen that also handles video sessions, exposing scroll events and chat effects as
 * streams.
 */
internal interface VideoSessionView:e0_2, m_2 {
	fun startActivity(intent: Intent)
	fun finish()
	fun setTitle(title: String)
	fun scrollEvents(): l_2<h_2.e_2>
	fun addChatMessage(chatMessage: Message)
	fun scrollToBottom()
	fun observeEffects(): l_2<ChatEffect>

	val currentVideoSession: VideoSession
	val messages: List<Message>

	fun sendMessage(chatMessage: Message)
}
