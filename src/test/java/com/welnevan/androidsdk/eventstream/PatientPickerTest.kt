/*
 * Tests the patient picker opened from the stream picker's header. pickFirst opens the picker,
 * picks its first row and returns that row's name. The test picks twice, moving from the dependent
 * to the family, and checks the header and the back stack.
 */
package com.welnevan.androidsdk.eventstream

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The patient picker, opened from the stream picker's header. */
@RunWith(RobolectricTestRunner::class)
class PatientPickerTest : ChatScreen() {

    /** Picks the picker's first row once it is listed, and returns its name. */
    private fun pickFirst(): String {
        waitFor("patient selector") { view<View>(R.id.patient_selector_arrow).visibility == View.VISIBLE }
        tap(view<View>(R.id.patient_selector_layout))
        // A lambda, so each call looks up the holder again after the list rebinds.
        val row = { screen.findViewById<RecyclerView?>(R.id.singleRecyclerView)?.findViewHolderForAdapterPosition(0)?.itemView }
        waitFor("patients listed") { row() != null }
        val name = row()!!.findViewById<TextView>(R.id.user_name).text.toString()
        tap(row()!!)
        return name
    }

    @Test
    fun pickingTheFamilyAgainAfterADependentShowsItsChannels() {
        startScreen()
        assertEquals("Sam Lee", pickFirst())
        // A dependent's header uses their name in capitals.
        waitFor("Sam's channels") { view<TextView>(R.id.stream_picker_list_header).text == "SAM's care channels" }
        assertEquals("Pat Lee", pickFirst())
        waitFor("Pat's channels") { view<TextView>(R.id.stream_picker_list_header).text == "Your care channels" }
        // After a pick, the picker's back-stack entry is popped, leaving the stack empty.
        waitFor("picker closed with its back step") { screen.supportFragmentManager.backStackEntryCount == 0 }
    }
}
