/*
 * Checks the settings titles in their order, then taps rows whose effect is an outside intent, a
 * finished activity or a new fragment, reading started intents from the activity's shadow.
 */
package com.welnevan.androidsdk.settings

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.R
import debug.DebugSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings list and the rows that leave the SDK's screens (terms, language), close them (sign out) or show debug. */
@RunWith(RobolectricTestRunner::class)
class SettingsListTest : SettingsScreen() {

    @Test
    fun settingsListShowsTheCustomersRows() {
        openSettings()
        assertEquals(listOf("Profile", "Medical information", "Support", "Insurance", "Terms of service", "My family",
            "Sign out", "Debug", "Language", "App version", "Delete my account"), rows(R.id.settings_list).map { it.first })
        // Index 9 is App version in the order asserted above, and its subtitle is visible and
        // reads 1.0.
        assertEquals("App version" to "1.0", rows(R.id.settings_list)[9])
    }

    @Test
    fun termsOpenTheCustomersTerms() {
        openSettings()
        tap("Terms of service")
        // nextStartedActivity is null unless the tap started an activity, so a missing intent
        // fails on the next line.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://localhost:8443/terms", intent.dataString)
    }

    @Test
    fun languageOpensTheDevicesLanguageSettings() {
        openSettings()
        tap("Language")
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun signOutClosesTheSdksScreen() {
        openSettings()
        tap("Sign out")
        // Sign out asks first, and the positive button confirms, after which the test waits for
        // the logged-out event and then checks that the activity has finished.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("logged out") { CirrusEvents.LOGGED_OUT in events }
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun debugRowShowsTheDebugScreen() {
        openSettings()
        tap("Debug")
        waitFor("debug screen") { top() is DebugSettingsFragment }
    }
}
