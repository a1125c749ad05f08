/*
 * Contract for a chat view inside a video session: it runs coroutines, follows a lifecycle,
 * streams scroll results and chat effects, holds the current session and message list, and adds,
 * shows or sends messages.
 */
package chat

import android.content.Intent
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DiffUtil
import app.chat.ChatEffect
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.VideoSession
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

internal interface VideoSessionView:CoroutineScope, LifecycleObserver {
	fun startActivity(intent: Intent?)
	fun close()
	fun showTitle(encounterId: String)
	fun scrollEvents(): Observable<DiffUtil.DiffResult>
	fun addMessage(message: Message)
	fun scrollToBottom()
	fun observeEvents(): Observable<ChatEffect>

	var videoSession: VideoSession?
	val messages: List<Message>

	fun sendMessage(chatMessage: Message)
}
