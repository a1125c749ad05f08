/*
 * Exercises the chat side of the SDK through SdkSession against the ApiStub server: REST calls for
 * messages and profile, websocket events the server pushes on command, frames the app sends, and
 * coroutine calls. Updates reach the tests through observeStreamData into updates, and what the
 * app sent is read back from the server's stored data. Each test waits with waitFor because
 * answers arrive on background threads.
 */
package com.welnevan.androidsdk

import app.events.AppAction
import app.events.MessagingEvent
import app.events.StreamUpdate
import app.messaging.EventStreamServiceInteractor
import app.websocket.WebSocketEventListener
import app.websocket.WebsocketEvent
import com.welnevan.androidsdk.data.BenefitsCheck
import com.welnevan.androidsdk.network.WelneVanCoroutineServiceInteractor
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.Analytics
import com.welnevan.androidsdk.shared.data.ApiResult
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's REST calls, the websocket's events and frames, and the coroutine calls, through SdkSession. */
@RunWith(RobolectricTestRunner::class)
class ChatTest : StandIn() {
    /**
     * Every StreamUpdate seen in the current test; a new list comes with each test instance.
     */
    private val updates = mutableListOf<StreamUpdate>()

    private fun openStream(id: String) {
        signIn()
        // Switching to null first makes the switch to id a real change even if an earlier test in
        // the process left that stream selected.
        SdkSession.dispatchStreamEvent(MessagingEvent.StreamChanged(null))
        SdkSession.dispatchStreamEvent(MessagingEvent.StreamChanged(id))
        SdkSession.observeStreamData().subscribe { updates += it }
        waitFor("websocket") { sockets() > 0 }
    }

    @Test
    fun messagesLoadSendAndArrive() {
        openStream("301")
        val chat = EventStreamServiceInteractor()
        chat.closeChat()
        // After closeChat the first page is still expected to load, holding the server's four
        // messages in order.
        waitFor("first page") { SdkSession.getStreamData().map { it.id } == listOf("501", "502", "503", "504") }

        chat.sendMessage("Is it contagious?")
        // The new message is first announced over the websocket by id, and fetching it by that id
        // is what adds its body to the stream data.
        waitFor("message:added") { updates.any { it is StreamUpdate.NewMessage && it.stream == "301" } }
        val added = updates.filterIsInstance<StreamUpdate.NewMessage>().first()
        chat.getMessage(added.messageId)!!.subscribe()
        waitFor("message in the list") { SdkSession.getStreamData().last().body == "Is it contagious?" }

        server.command("msg 301 It can be. Please rest at home.")
        // A server-side message arrives as a second NewMessage update.
        waitFor("care team's message") { updates.filterIsInstance<StreamUpdate.NewMessage>().size == 2 }
    }

    @Test
    fun careTeamEventsAndTheAppsFrames() {
        openStream("301")
        server.command("video 301")
        server.command("encounter 301 completed")
        server.command("plan 302")
        // Each server command yields its own update; the typing name, encounter 401 and plan 2
        // come from the server's own data.
        waitFor("care team's events") {
            updates.any { it is StreamUpdate.Typing && it.stream == "301" && it.name == "Dr. Ada Park" } &&
                updates.any { it is StreamUpdate.VideoNow && it.stream == "301" } &&
                updates.any { it is StreamUpdate.EncounterUpdated && it.encounterId == "401" } &&
                updates.any { it is StreamUpdate.PlanStarted && it.planId == 2 }
        }

        SdkSession.dispatchAction(AppAction.Typing("Pat", "301"))
        SdkSession.dispatchAction(AppAction.DependentLinked(listOf("303")))
        // The server records every frame the app sends under frames. The subscribe frame lists the
        // linked dependent's stream, and the typing frame carries the typist's name.
        waitFor("typing and subscribe frames") {
            stored("frames").any { it["subscribe"] == listOf("stream:303") } &&
                stored("frames").any { it.toString().contains("channel=stream:301, data={name=Pat}, event=message:typing") }
        }

        val check = runBlocking { WelneVanCoroutineServiceInteractor().checkBenefits(BenefitsCheck("NW1234567")) }
        check(check is ApiResult.Success) { "benefit check: $check" }
        // The REST benefits check only starts the check, and its result arrives as a websocket
        // event for stream 302.
        waitFor("benefits over the websocket") { updates.any { it is StreamUpdate.BenefitsUpdated && it.stream == "302" } }
    }

    @Test
    fun aTypingFrameOfAnUnknownUserTypeLeavesLaterEventsFlowing() {
        val frames = PublishSubject.create<WebsocketEvent>()
        // Frames are fed straight into a WebSocketEventListener, with no socket or server
        // involved.
        WebSocketEventListener(frames, SdkSession)
        SdkSession.observeStreamData().subscribe { updates += it }
        frames.onNext(WebsocketEvent.OnMessage("""{"channel":"welnevan:pubsub:stream:301","event":"message:typing","data":{"name":"Sam","user_type":"Nurse","user_id":7}}"""))
        frames.onNext(WebsocketEvent.OnMessage("""{"channel":"welnevan:pubsub:stream:301","event":"message:added","data":{"message_id":599}}"""))
        // The frame with an unknown user_type must not end the stream: the message:added frame
        // after it must still come through as a NewMessage.
        waitFor("message after the typing frame") { updates.any { it is StreamUpdate.NewMessage && it.messageId == "599" } }
    }

    @Test
    fun profileEditAndAnalyticsReachTheServer() {
        signIn()
        val saved = runBlocking { WelneVanCoroutineServiceInteractor().updatePatientProfile(UpdateUserProfile(firstName = "Patricia")) }
        assertEquals("Patricia", (saved as ApiResult.Success).data.firstName)
        // Both the returned profile and the server's stored user must carry the new first name.
        assertEquals("Patricia", stored("users").first()["first_name"])

        SdkSession.dispatchAction(AppAction.SendAnalyticsEvent(Analytics.createAnalyticsEvent("chat_opened", streamId = "301")))
        waitFor("analytics event") { stored("analytics").any { it["event_name"] == "chat_opened" } }
    }
}
