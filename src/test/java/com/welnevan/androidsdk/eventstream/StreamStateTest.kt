/*
 * Tests what the conversation shows for its stream's state: the queue bar and the coverage check,
 * the title after an encounter ends, and the location question. Tests change the server's data
 * under its lock before opening a stream, or push commands after it, and then check which bars and
 * input are visible and what the server stored.
 */
package com.welnevan.androidsdk.eventstream

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.events.MessagingEvent
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.session.SdkSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** What the conversation shows for its stream's state: queue, encounter, location. */
@RunWith(RobolectricTestRunner::class)
class StreamStateTest : ChatScreen() {

    @Test
    fun queueBarAsksForInsuranceUntilVerified() {
        // The second picker row is a queued stream that still needs coverage verified.
        openStream(1)
        val queue = view<View>(R.id.queue_status_bar)
        val action = queue.findViewById<Button>(R.id.action_button)
        waitFor("queue bar") { queue.findViewById<TextView>(R.id.title_view).text == "Verify your coverage" }
        assertEquals("Verify", action.text)
        // The message input stays hidden until coverage is verified.
        assertEquals(View.GONE, view<View>(R.id.message_input_bar).visibility)

        tap(action)
        waitFor("verification dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input_text).setText("NW1234567")
        tap(dialog.findViewById<Button>(R.id.submit_button))

        // Waits for the new title and for the dialog to close.
        waitFor("verified") { queue.findViewById<TextView>(R.id.title_view).text == "Coverage verified" && !dialog.isShowing }
        // After verification the bar's button lets the patient leave the queue.
        assertEquals("Leave queue", action.text)
        assertEquals(View.VISIBLE, view<View>(R.id.message_input_bar).visibility)
    }

    @Test
    fun endedEncounterShowsThePlan() {
        openStream()
        assertEquals("Dr. Ada Park", screen.getToolbar()!!.title)
        server.command("encounter 301 end")
        waitFor("plan title") { screen.getToolbar()!!.title == "Primary Care" }
    }

    @Test
    fun endedEncounterLeavesTheConversationOpen() {
        openStream()
        // Subscribed before the command, so the EncounterUpdated event is recorded.
        val fetched = SdkSession.observeStreamEvents().ofType(MessagingEvent.EncounterUpdated::class.java).test()
        server.command("encounter 301 end")
        waitFor("plan title") { screen.getToolbar()!!.title == "Primary Care" }
        // The event carries the encounter with state "ended".
        waitFor("ended encounter fetched") { fetched.values().any { it.encounter.state == "ended" } }
        // Ending the encounter must not show the error view or close the input.
        assertEquals(View.GONE, view<View>(R.id.messages_error_container).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.message_input_bar).visibility)
    }

    @Test
    fun locationIsAskedThenSaved() {
        // Enables location selection on the first plan and removes the first stream's encounter,
        // so the question is asked.
        synchronized(server.data) {
            seed("plans")[0]["patient_location_selection_enabled"] = true
            seed("streams")[0].remove("active_encounter")
        }
        openStream()
        val ask = view<View>(R.id.ask_location_view)
        waitFor("location asked") { ask.visibility == View.VISIBLE }
        // The input stays hidden until a location is given.
        assertEquals(View.GONE, view<View>(R.id.message_input_bar).visibility)

        ask.findViewById<Spinner>(R.id.location_spinner).setSelection(5) // CA
        tap(ask.findViewById<Button>(R.id.submit_button))
        waitFor("location saved") { ask.visibility == View.GONE && view<View>(R.id.message_input_bar).visibility == View.VISIBLE }
        // The chosen state is saved on the first user's server record.
        assertEquals("CA", stored("users")[0]["current_location"])
    }
}
