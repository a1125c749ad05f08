/*
 * UI tests for the settings screens, driven through SettingsScreen against a local test server.
 * They cover the user's own profile and picture, the family list, a dependent's profile and
 * picture, and medical information. Each edit is made through the row's dialog with saveInDialog,
 * then checked both on screen and in the server's stored data. openFamily is the shared way into
 * the family list.
 */
package com.welnevan.androidsdk.settings

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.ProfileFragment
import app.settings.ProfileInfoFragment
import com.welnevan.androidsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The user's own profile, the family list, a dependent's profile and the user's medical information, edited against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : SettingsScreen() {

    private val family get() = view<RecyclerView>(R.id.scrollRecyclerView)

    private fun openFamily() {
        openSettings()
        tap("My family")
        // The list is ready once it has two rows; the dependent is at index 1.
        waitFor("family listed") { family.childCount == 2 }
    }

    @Test
    fun ownProfileShowsAndSavesPatsValues() {
        openSettings()
        tap("Profile")
        // Waits for both the profile screen on top and its first name loaded.
        waitFor("Pat's profile") { top() is ProfileInfoFragment && field(R.id.FIRST_NAME) == "Pat" }
        assertEquals("03/14/1985", field(R.id.BIRTH_DATE))
        assertEquals("10001", field(R.id.ZIP))
        assertEquals("555-0101", field(R.id.PHONE))
        assertEquals("Female", field(R.id.GENDER))

        // PRONOUNS is an editable row, so the click opens its dialog.
        view<View>(R.id.PRONOUNS).performClick()
        saveInDialog("she/her")
        waitFor("saved and shown") { field(R.id.PRONOUNS) == "she/her" }
        // The server's stored record has the new pronouns.
        assertEquals("she/her", pat()["pronouns"])
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ownPictureIsPickedWithTheCameraPermissionAlone() {
        // Only CAMERA is granted, yet the chooser is still expected; from API 33 on,
        // requestImagePermissions does not ask for the storage permission.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        openSettings()
        tap("Profile")
        waitFor("Pat's profile") { top() is ProfileInfoFragment && field(R.id.FIRST_NAME) == "Pat" }
        view<View>(R.id.HEADER).performClick()
        // If no activity was started, the action is null and the assertion fails.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).nextStartedActivityForResult?.intent?.action)
    }

    @Test
    fun familyListsTheDependents() {
        openFamily()
        assertEquals("Sam Lee", family.getChildAt(1).findViewById<TextView>(R.id.user_name).text.toString())
        // The list's scroll button is shown as well.
        assertEquals(View.VISIBLE, view<View>(R.id.scrollButton).visibility)
    }

    @Test
    fun dependentsAllergiesAreSaved() {
        openFamily()
        // Opens the dependent's profile, a ProfileFragment.
        family.getChildAt(1).performClick()
        waitFor("Sam's profile") { top() is ProfileFragment && field(R.id.FIRST_NAME) == "Sam" }
        assertEquals("06/01/2016", field(R.id.BIRTH_DATE))
        assertEquals("Male", field(R.id.GENDER))

        view<View>(R.id.ALLERGIES).performClick()
        saveInDialog("Peanuts")
        waitFor("saved and shown") { field(R.id.ALLERGIES) == "Peanuts" }
        // The dependent with id 102 has the saved allergies.
        assertEquals("Peanuts", dependents().first { it["id"] == "102" }["allergies"])
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dependentsPictureIsUploaded() {
        // Android 13 on never grants the storage permission
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        openFamily()
        family.getChildAt(1).performClick()
        waitFor("Sam's profile") { field(R.id.FIRST_NAME) == "Sam" }
        view<View>(R.id.HEADER).performClick()
        // The chooser that the header tap started for a result.
        val picker = shadowOf(screen).nextStartedActivityForResult
        // the camera writes its picture where the screen asked it to
        val photo = (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!! + context.filesDir.listFiles()!!)
            .filter { it.name.startsWith("JPEG_") }.maxBy { it.lastModified() }
        // A 40 by 40 PNG written into the newest JPEG_ file takes the place of the camera's
        // picture.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // RESULT_OK with null data, as a camera capture returns.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, null)
        // Passes once the dependent's stored image URL points under /images/.
        waitFor("picture stored") { dependents().first { it["id"] == "102" }["profile_image_url"].toString().contains("/images/") }
    }

    @Test
    fun medicalInformationIsSaved() {
        openSettings()
        tap("Medical information")
        waitFor("medical fields") { top() is app.settings.MedicalInfoFragment }
        // The first details row opens its dialog.
        view<View>(R.id.detailsOne).performClick()
        saveInDialog("Dr. Ada Park")
        // This screen confirms a save with its own toast text.
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "Your changes were saved." }
        assertEquals("Dr. Ada Park", pat()["primary_care_physician"])
        assertEquals("Dr. Ada Park", field(R.id.detailsOne))
    }
}
