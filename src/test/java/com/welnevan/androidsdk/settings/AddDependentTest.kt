/*
 * Drives the add-dependent form through submit, which every test calls with a first name, a birth
 * year and the consent state. Each test then checks either the dialog the screen shows after the
 * server answers or the form's own toast, and reads dependents() to see whether a record was
 * added.
 */
package com.welnevan.androidsdk.settings

import android.app.DatePickerDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.settings.AddMinorDependentFragment
import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Adding a minor dependent from the family list: linked, refused by the form, refused by the server. */
@RunWith(RobolectricTestRunner::class)
class AddDependentTest : SettingsScreen() {

    /**
     * Each step waits for the view it needs before touching it, since the family list, the form
     * and the date picker all appear asynchronously.
     */
    private fun submit(first: String, year: Int, consent: Boolean = true) {
        openSettings()
        tap("My family")
        waitFor("family") { screen.findViewById<View?>(R.id.scrollButton) != null }
        view<View>(R.id.scrollButton).performClick()
        waitFor("form") { top() is AddMinorDependentFragment }
        view<EditText>(R.id.firstNameInput).setText(first)
        view<EditText>(R.id.lastNameInput).setText("Lee")
        view<View>(R.id.dobInput).performClick()
        // Once the picker shows, updateDate takes a zero-based month, so updateDate(2019, 4, 10)
        // gives the 2019-05-10 that the first test expects back as dob.
        waitFor("date picker") { (ShadowDialog.getLatestDialog() as? DatePickerDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, 4, 10) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        waitFor("date of birth") { view<TextView>(R.id.dobInput).text.isNotEmpty() }
        view<EditText>(R.id.emailInput).setText("10001")
        view<CheckBox>(R.id.consentCheckBox).isChecked = consent
        view<View>(R.id.submitButton).performClick()
    }

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun minorDependentIsLinked() {
        submit("Riley", 2019)
        assertEquals("You can now start a conversation for your dependent.", message())
        val riley = dependents().last()
        assertEquals(listOf("Riley", "2019-05-10", "10001"), listOf(riley["first_name"], riley["dob"], riley["zipcode"]))
    }

    @Test
    fun formWithoutConsentIsNotSent() {
        submit("Riley", 2019, consent = false)
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Please fill in every field and accept the agreement." }
        // One is the dependent already on record before the submit, so the count shows that the
        // form sent nothing.
        assertEquals(1, dependents().size)
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        submit("Robin", 2000)
        // A birth year of 2000 makes the dependent an adult, so the server refuses, and its own
        // message is what the dialog shows.
        assertEquals("Dependents must be younger than 18.", message())
        assertEquals(1, dependents().size)
    }
}
