/*
 * UI tests for a conversation's action button and for the screens its message rows open, driven
 * through ChatScreen against a local test server. seedMessage and seedAction add server data
 * before openStream loads it, and tapAction taps the button only once it is enabled. Both
 * assessment tests use answerAndSubmitTheForm, which walks the two-page form and returns the
 * answers the server stored; the second test recreates the screen partway through.
 */
package com.welnevan.androidsdk.eventstream

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.assessment2.AssessmentFragment2
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.eventstream.view.ProgressNoteFragment
import com.welnevan.androidsdk.eventstream.view.ZoomImageFragment
import com.welnevan.androidsdk.video.view.VideoSessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The conversation's action buttons and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class ActionsTest : ChatScreen() {

    /** Adds a care-team message to stream 301 before the app loads it. */
    private fun seedMessage(vararg fields: Pair<String, Any?>) = synchronized(server.data) {
        // The defaults come first and the spread fields after, and in mutableMapOf a later pair
        // with the same key wins. So the body passed by progressNoteOpensInFull replaces the
        // default one.
        seed("messages") += mutableMapOf("id" to "510", "stream_id" to "301", "sender" to "201", "body" to "Please tap below.",
            "created_at" to "2026-01-05T15:06:00.000Z", *fields)
    }

    private fun seedAction(action: String) {
        // Marks the first seeded stream's active_encounter as active before the action message is
        // added.
        @Suppress("UNCHECKED_CAST")
        synchronized(server.data) { (seed("streams")[0]["active_encounter"] as MutableMap<String, Any?>)["state"] = "active" }
        // The action_button metadata carries the action name passed in, such as assessment or
        // video_now.
        seedMessage("message_type" to "universal", "headline" to "Next step",
            "metadata" to mapOf("action_button" to mapOf("action" to action, "action_message_name" to "phq2", "label" to "Start", "stream_id" to "301")))
    }

    private fun tapAction() {
        // The nullable lookup lets the wait continue while no row with the button is bound yet.
        waitFor("action button") { messages.findViewById<Button?>(R.id.action_button)?.isEnabled == true }
        tap(messages.findViewById<Button>(R.id.action_button))
    }

    @Test
    fun assessmentAsksForRequiredAnswersThenSubmits() {
        seedAction("assessment")
        openStream()
        tapAction()
        // One answer per page, both 1, posted with stream 301.
        assertEquals(mapOf("stream_id" to "301", "form_data" to mapOf("interest" to "1", "mood" to "1")), answerAndSubmitTheForm())
    }

    @Test
    fun assessmentRecreatedWithItsScreenStillAnswersAndSubmits() {
        seedAction("assessment")
        openStream()
        tapAction()
        waitFor("assessment") { top(R.id.app_screen_fragment_container) is AssessmentFragment2 }
        // The screen is recreated while the form is up, and the form must still be found and
        // completed afterwards.
        recreate()
        assertEquals(mapOf("interest" to "1", "mood" to "1"), answerAndSubmitTheForm()["form_data"])
    }

    /** Answers both pages of the form and submits it; gives the answers that the stand-in stored. */
    private fun answerAndSubmitTheForm(): Map<*, *> {
        waitFor("assessment") { top(R.id.app_screen_fragment_container) is AssessmentFragment2 }
        val form = top(R.id.app_screen_fragment_container) as AssessmentFragment2
        // Waits until the page's options list, found through the fragment tagged f plus the page
        // index, has four children, and then taps the child at index 1.
        fun pickFirstOption(page: Int) {
            var options: RecyclerView? = null
            // options is assigned inside the lambda, so the tap uses the list from the last
            // lookup.
            waitFor("page $page") { options = form.childFragmentManager.findFragmentByTag("f$page")?.view?.findViewById(R.id.options_list); options?.childCount == 4 }
            tap(options!!.getChildAt(1))
        }
        val next = form.requireView().findViewById<Button>(R.id.next_button)
        val submit = form.requireView().findViewById<Button>(R.id.submit_button)

        // Next starts disabled until the first page has an answer.
        waitFor("next held back") { !next.isEnabled }
        pickFirstOption(0)
        waitFor("next allowed") { next.isEnabled }
        tap(next)
        // Moves the main looper's clock on by 300 ms so the move to the second page can finish.
        advance(300)
        // On the last page, submit is visible but stays disabled until that page is answered.
        waitFor("last page") { submit.visibility == View.VISIBLE && !submit.isEnabled }
        pickFirstOption(1)
        waitFor("submit allowed") { submit.isEnabled }
        tap(submit)

        // The container is empty once the form closes after submitting.
        waitFor("form closed") { top(R.id.app_screen_fragment_container) == null }
        // single() fails unless exactly one submission was stored.
        return stored("submissions").single()["answers"] as Map<*, *>
    }

    @Test
    fun videoButtonStartsTheVideoVisit() {
        seedAction("video_now")
        openStream()
        // Granted before the tap, so the video visit starts without a permission prompt.
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS)
        tapAction()
        waitFor("video activity") { shadowOf(screen).peekNextStartedActivity() != null }
        val visit = shadowOf(screen).nextStartedActivity
        assertEquals(VideoSessionActivity::class.java.name, visit.component!!.className)
        // The activity gets the same token that the server stored for the new video session.
        assertEquals(stored("video_sessions").single()["token"], visit.getStringExtra("token"))
    }

    @Test
    fun careTeamsVideoNowOpensTheStreamAndStartsTheVisit() {
        startScreen()
        // Waits until sockets() counts a connection before the server pushes its command.
        waitFor("picker") { sockets() > 0 }
        server.command("video 301")
        waitFor("video activity") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(VideoSessionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("301", stored("video_sessions").single()["stream_id"])
        // After the visit starts, the conversation for that stream is on top.
        waitFor("conversation") { top() is com.welnevan.androidsdk.eventstream.view.EventStreamFragment }
    }

    @Test
    fun progressNoteOpensInFull() {
        seedMessage("message_type" to "progress", "body" to "Rest, fluids, ibuprofen as needed.")
        openStream()
        waitFor("progress row") { messages.findViewById<TextView?>(R.id.title)?.text == "Progress note" }
        // The title's grandparent view is tapped as the row.
        tap(messages.findViewById<TextView>(R.id.title).parent.parent as View)
        waitFor("note") { top(R.id.app_screen_fragment_container) is ProgressNoteFragment }
        waitFor("note body") { screen.findViewById<TextView?>(R.id.progressNoteBodyTextView)?.text == "Rest, fluids, ibuprofen as needed." }
    }

    @Test
    fun imageOpensZoomed() {
        seedMessage("message_type" to "message", "attachment" to mapOf("url" to "${server.baseUrl}/images/1"))
        openStream()
        // Looked up again on each call, since rows are rebound while the list loads.
        fun image() = (0 until messages.childCount).mapNotNull { messages.getChildAt(it).findViewById<View?>(R.id.chatImage) }
            .find { it.visibility == View.VISIBLE }
        waitFor("image row") { image() != null }
        tap(image()!!)
        waitFor("zoomed") { top(R.id.app_screen_fragment_container) is ZoomImageFragment }
        // The zoomed image hides the toolbar.
        assertFalse(screen.getToolbar()!!.visibility == View.VISIBLE)
    }
}
