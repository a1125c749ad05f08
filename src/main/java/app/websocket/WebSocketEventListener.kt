/*
 * Turns the client's web socket events into session updates. Reconnecting events set the
 * connection state. Each text message is parsed with Moshi into a WebsocketMessage, whose event
 * name picks the StreamUpdate to post. Values in the data map are read by cast, with numeric
 * fields cast to Double and converted to Int. A missing or mistyped field throws a runtime
 * exception, which drops that message and is logged in init.
 */
package app.websocket

import android.annotation.SuppressLint
import app.events.ChatState.Connection2
import app.events.StreamUpdate.BenefitsRTEFailure as BenefitsFailure
import app.events.StreamUpdate.BenefitsUpdated
import app.events.StreamUpdate.EncounterUpdated as EncounterUpdate
import app.events.StreamUpdate.NewMessage
import app.events.StreamUpdate.PlanStarted
import app.events.StreamUpdate.Typing as TypingUpdate
import app.events.StreamUpdate.VideoNow
import com.welnevan.androidsdk.data.UserType
import com.welnevan.androidsdk.data.WebsocketMessage
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import java.io.IOException
import logging.Logger
import session.Session2

/**
 * The subscription starts in the constructor and its Disposable is not kept, hence the CheckResult
 * suppression.
 */
@SuppressLint("CheckResult")
class WebSocketEventListener(events: Observable<WebsocketEvent>, private val session: Session2) {

    private val moshi = Moshi.Builder().build()

    init {
        events.subscribe {
            when {
                it is WebsocketEvent.Reconnecting -> session.setState(Connection2.Reconnecting(it.inSeconds))
                // Catching RuntimeException covers failed casts, null required fields and unknown
                // user types raised inside dispatchMessage.
                it is WebsocketEvent.OnMessage -> try { dispatchMessage(it.message) } catch (e: RuntimeException) { Logger.error(e) }
            }
        }
    }

    private fun sendRteFailure(errorMessage: String, channelId: String) {
        session.postStreamData(BenefitsFailure(errorMessage, channelId))
    }

    private fun sendBenefitsUpdated(channelId: String) {
        session.postStreamData(BenefitsUpdated(channelId))
    }

    private fun sendEncounterEvent(encounterId: String, channelId: String, messageId: String?) {
        session.postStreamData(EncounterUpdate(encounterId, messageId, channelId))
    }

    private fun sendMessageAdded(messageId: String, channelId: String, senderId: Int?) {
        session.postStreamData(NewMessage(messageId, channelId, senderId))
    }

    private fun sendPlanStarted(planId: Int) {
        session.postStreamData(PlanStarted(planId))
    }

    private fun sendTyping(name: String, userId: String?, userType: String, channelOrConversationId: String) {
        // Without a user id, the given name and type are ignored, and an empty name with Patient
        // type is posted.
        if (userId == null) {
            session.postStreamData(TypingUpdate("", userId, UserType.Patient, channelOrConversationId))
        } else {
            // valueOf needs the exact enum constant name and throws IllegalArgumentException
            // otherwise, which init logs.
            session.postStreamData(TypingUpdate(name, userId, UserType.valueOf(userType), channelOrConversationId))
        }
    }

    private fun dispatchMessage(json: String) {
        try {
            // Parse errors surface as IOException or JsonDataException and are logged below; a
            // null result or null data skips dispatch.
            val message = moshi.adapter(WebsocketMessage::class.java).fromJson(json)
            val data = message?.data
            if (message != null && data != null) {
                when (message.event) {
                    "benefits:rte-failure" -> sendRteFailure(data["error_message"] as String, message.channelId)
                    "benefits:updated" -> sendBenefitsUpdated(message.channelId)
                    "encounter:updated" -> {
                        // A message id is taken only when meta.action equals "provider delete
                        // message". A meta message_id of 42.0 becomes "42"; otherwise null is
                        // passed.
                        val messageId =
                            if ((data["meta"] as Map<*, *>?)?.get("action") as String? == "provider delete message") (data["meta"] as Map<*, *>?)?.get("message_id") as Double?
                            else null
                        sendEncounterEvent(data["encounter_id"] as String, message.channelId, messageId?.toInt()?.toString())
                    }
                    "encounter:destroyed" -> sendEncounterEvent(data["encounter_id"] as String, message.channelId, null)
                    "video:now" -> session.postStreamData(VideoNow(message.channelId))
                    "plan:started" -> {
                        // A missing plan id only logs a warning.
                        val planId = data["plan_id"] as Double?
                        if (planId != null) {
                            sendPlanStarted(planId.toInt())
                        } else {
                            Logger.tag("WebSocketEventListener").warn("plan ID is not present in plan channel")
                        }
                    }
                    "message:added" -> {
                        // message_id is required and author_id may be absent. An id of 0 posts
                        // nothing.
                        val messageId = (data["message_id"] as Double).toInt()
                        val authorId = data["author_id"] as Double?
                        if (messageId != 0) {
                            sendMessageAdded(messageId.toString(), message.channelId, authorId?.toInt())
                            // Each new message is followed by a typing update with a null user id
                            // for the channel, which sendTyping turns into an empty name with
                            // Patient type.
                            sendTyping("", null, "", message.channelId)
                        }
                    }
                    "message:typing" -> {
                        // name and user_type are required here, even though sendTyping ignores
                        // them when user_id is absent.
                        val name = data["name"] as String
                        val userType = data["user_type"] as String
                        val userId = (data["user_id"] as Double?)?.toInt()?.toString()
                            sendTyping(name, userId, userType, message.channelId)
                    }
                    else -> {
                        // Unknown event names are logged and otherwise ignored.
                        Logger.tag("WebSocketEventListener").warn("Unhandled web socket event: ${message.event}")
                    }
                }
            }

            // Checked apart from dispatch, so an error is logged even when data is null.
            if (message?.error != null) {
                Logger.warn("Socket Response Error: %s", message.error)
            }
        } catch (e: IOException) {
            Logger.error(e)
        } catch (e: JsonDataException) {
            Logger.error(e)
        }
    }
}
