/*
 * Walks a dependent's stream through the satisfaction survey. It picks the dependent in the
 * patient picker, opens their first stream and lets the survey appear. It rates on page 0 and
 * answers yes/no on page 1, checking after each that the server saved the value, then taps done
 * and checks the thank-you screen and the stream record.
 */
package com.welnevan.androidsdk.eventstream

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R
import dratenex.DrateNexFragment
import dratenex.ThankYouFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A dependent's stream, chosen in the patient picker, with the patient satisfaction survey. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest : ChatScreen() {

    @Test
    fun dependentsSurveyIsAnsweredAndFinished() {
        startScreen()
        waitFor("patient selector") { view<View>(R.id.patient_selector_arrow).visibility == View.VISIBLE }
        tap(view<View>(R.id.patient_selector_layout))
        val people = { screen.findViewById<RecyclerView?>(R.id.singleRecyclerView) }
        waitFor("patients listed") { people()?.findViewHolderForAdapterPosition(0) != null }
        // The first row of the patient list is the dependent Sam.
        tap(people()!!.findViewHolderForAdapterPosition(0)!!.itemView) // Sam
        waitFor("Sam's channels") { view<TextView>(R.id.stream_picker_list_header).text == "SAM's care channels" }
        tapStream(0)

        // Moves the clock on by 1000 ms so the delayed survey can appear.
        advance(1000)
        waitFor("survey") { top(R.id.app_screen_fragment_container) is DrateNexFragment }
        val survey = top(R.id.app_screen_fragment_container) as DrateNexFragment
        // The survey's page fragments are found by the tag "f" plus the page index.
        fun page(i: Int) = survey.childFragmentManager.findFragmentByTag("f$i")?.view
        waitFor("rating page") { page(0) != null }
        page(0)!!.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        // The server saves the rating on its third stream record as soon as it is set.
        waitFor("rating saved") { stored("streams")[2].toString().contains("value=5") }
        // Lets the delayed move to the next page run.
        advance(300)
        waitFor("yes/no page") { page(1) != null }
        tap(page(1)!!.findViewById<View>(R.id.firstToggle))
        waitFor("answer saved") { stored("streams")[2].toString().contains("value=true") }
        // Lets the pages' delayed steps finish before the done button is looked up.
        advance(600)

        val done = survey.requireView().findViewById<View>(R.id.tabLoadingButton)
        waitFor("done button") { done.visibility == View.VISIBLE }
        tap(done)
        waitFor("thank you") { top() is ThankYouFragment }
        assertEquals("Thanks for your feedback.", view<TextView>(R.id.firstText).text.toString())
        // Finishing the survey removes it from the stream's server record.
        assertTrue("patient_sat_survey" !in stored("streams")[2])
    }
}
