/*
 * UI tests for the conversation screen, driven through ChatScreen against a local test server.
 * They cover loading and paging messages, sending, pushed messages and typing, an off-hours
 * refusal, a retry after the server was down, and sending a picked image. Pushes from the server
 * go through server.command, and what the server stored is read back with stored().
 */
package com.welnevan.androidsdk.eventstream

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.shadows.ShadowDialog

/** The conversation screen's jobs, from the SDK's screen against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest : ChatScreen() {

    @Test
    fun tappedStreamShowsItsMessages() {
        openStream()
        // Waits for a known message text before counting the rows.
        waitFor("messages shown") { "Please fill in this short questionnaire." in rows() }
        // the four messages of stream 301 and the typing row
        assertEquals(5, messages.adapter!!.itemCount)
        assertEquals("Dr. Ada Park", screen.getToolbar()!!.title)
    }

    @Test
    fun olderMessagesLoadAtTheTop() {
        // Thirty more messages for stream 301, added under the server data's lock: it = 1 gives id
        // 601 at minute 11, and it = 30 gives id 630 at minute 40.
        synchronized(server.data) {
            (1..30).forEach { seed("messages") += mutableMapOf("id" to "${600 + it}", "stream_id" to "301", "sender" to "201",
                "message_type" to "message", "body" to "Note $it", "created_at" to "2026-01-06T10:${10 + it}:00.000Z") }
        }
        openStream()
        waitFor("first page") { messages.adapter!!.itemCount >= 26 } // the older page may be there already: any scroll at the top asks for it
        // scrolled up again, as a person does, while a page asked for at the first layout is still on its way
        waitFor("older page") { messages.adapter!!.itemCount == 35 || run { messages.scrollBy(0, 100); messages.scrollToPosition(0); false } }
    }

    @Test
    fun sentMessageAppearsInTheConversation() {
        openStream()
        send("Is it contagious?")
        waitFor("sent message shown") { "Is it contagious?" in rows() }
        // Sending empties the input.
        assertEquals("", view<TextView>(R.id.et_message).text.toString())
        // The last message the server stored is the one just sent.
        assertEquals("Is it contagious?", stored("messages").last()["body"])
    }

    @Test
    fun careTeamMessageArrives() {
        openStream()
        server.command("msg 301 Please rest at home.")
        waitFor("care team's message") { "Please rest at home." in rows() }
    }

    @Test
    fun messageOnAStreamNotOpenMarksItsRow() {
        startScreen()
        val streams = view<RecyclerView>(R.id.stream_picker_list)
        // Waits for two streams to be listed and a socket to be open before the server pushes a
        // message for the second stream.
        waitFor("picker and websocket") { streams.childCount == 2 && sockets() > 0 }
        server.command("msg 302 Your next session is on Monday.")
        fun dot(row: Int) = streams.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.stream_action_icon).visibility
        waitFor("red dot on the second stream") { dot(1) == View.VISIBLE }
        // The first row, which got no message, keeps its dot INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dot(0))
    }

    @Test
    fun typingShowsBothWays() {
        openStream()
        server.command("typing 301")
        waitFor("care team typing") { (0 until messages.childCount).any {
            messages.getChildAt(it).findViewById<TextView?>(R.id.typing_text_view)?.text == "Dr. Ada Park is typing…" } }

        // Typing into the input must send a typing frame that the server records.
        view<TextView>(R.id.et_message).text = "I feel"
        waitFor("typing frame") { stored("frames").any { it.toString().contains("event=message:typing") } }
    }

    @Test
    fun offHoursSendShowsTheServersReason() {
        @Suppress("UNCHECKED_CAST")
        val queue = seed("streams")[3]["patient_queue_status"] as MutableMap<String, Any?>
        synchronized(server.data) { queue["status"] = "assigned" }
        openStream(0, "alex@example.com", "Welcome2")
        synchronized(server.data) { queue["status"] = "off-hours" } // the plan closed after the stream was loaded
        send("Hello?")
        waitFor("error alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        // The alert shows the server's reason text exactly.
        assertEquals("Messages can be sent during service hours: Every day, 8 am to 8 pm",
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the refusal the stream is reloaded, and its input bar is no longer shown.
        waitFor("input closed with the reloaded stream") { !view<android.view.View>(R.id.message_input_bar).isShown }
    }

    @Test
    fun unsentMessageCanBeSentAgain() {
        openStream()
        // With the server down, the send fails and a retry alert appears.
        server.shutdown()
        send("Are you there?")
        waitFor("retry alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A new server is started before the retry is tapped.
        server = apistub.ApiStub().apply { start(8443) }
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        waitFor("sent again") { stored("messages").lastOrNull()?.get("body") == "Are you there?" }
    }

    @Test
    fun pickedImageIsSent() {
        openStream()
        // Android 13 on never grants the storage permission
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
        tap(view<android.view.View>(R.id.btn_send_file))
        waitFor("image chooser") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        // The chooser intent that the screen started for a result.
        val chooser = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        val photo = File(context.cacheDir, "photo.png")
        // A 40 by 30 PNG written to the cache directory serves as the picked image; its file URI
        // is returned as the result's data.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Passes once the server has stored a message with an attachment.
        waitFor("image message") { stored("messages").lastOrNull()?.get("attachment") != null }
    }
}
