/*
 * Tests account deletion from the settings screen: the legal text is shown, the delete button
 * removes user 101 from the server's data, the screen finishes with RESULT_OK, and LOGGED_OUT is
 * reported.
 */
package com.welnevan.androidsdk.settings

import android.app.Activity
import android.widget.TextView
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account deletion: the customer's legal text, then the profile deleted on the server and the SDK closed. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : SettingsScreen() {

    @Test
    fun deletingTheAccountRemovesItAndCloses() {
        openSettings()
        tap("Delete my account")
        waitFor("legal text") { screen.findViewById<TextView?>(R.id.legalText) != null }
        assertEquals("Deleting your account removes your profile and chat history.", view<TextView>(R.id.legalText).text.toString())

        // Clicked directly, not through a visibility check.
        view<TextView>(R.id.deleteButton).performClick()
        waitFor("closed") { screen.isFinishing }
        // The settings screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        @Suppress("UNCHECKED_CAST")
        assertEquals(null, (server.data["users"] as List<Map<String, Any?>>).find { it["id"] == "101" })
        waitFor("logged out") { CirrusEvents.LOGGED_OUT in events }
    }
}
