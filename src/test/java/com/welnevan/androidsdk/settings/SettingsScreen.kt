/*
 * Gives each settings test one way in: openSettings signs in, builds and resumes the activity, and
 * opens the list, after which the helpers find views, rows, dialogs and the server's records on
 * that activity. The settings flags are switched on before each test and off after it, since they
 * are global and would otherwise carry into later tests.
 */
package com.welnevan.androidsdk.settings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.CirrusActivity
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.StandIn
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.widgets.DetailsTextView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Test support: the SDK's screen (tall enough for every row) with its settings opened from the picker's settings icon. */
@Config(qualifiers = "w360dp-h1400dp")
abstract class SettingsScreen : StandIn() {
    /**
     * Both are lateinit and set only by openSettings, so any helper used before it throws.
     */
    lateinit var screen: CirrusActivity
    lateinit var controller: ActivityController<CirrusActivity>

    @Before
    fun enableSettings() = flags(true)

    @After
    fun closeScreen() {
        // This is guarded because a test may fail, or never call openSettings, before the activity
        // exists.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        flags(false)
    }

    private fun flags(on: Boolean) {
        WelneVan.enableSettings = on
        WelneVan.enableUserLogOut = on
        WelneVan.enableAccountDeletion = on
        WelneVan.enableDebugFragmentInSettings = on
    }

    /** Signs in, starts the SDK's screen and taps the settings icon; waits for the list. */
    fun openSettings() {
        signIn()
        ownChannels()
        controller = Robolectric.buildActivity(CirrusActivity::class.java, WelneVan.intent).setup()
        screen = controller.get()
        view<View>(R.id.settings_icon).performClick()
        waitFor("settings list") { rows(R.id.settings_list).isNotEmpty() }
    }

    /**
     * Tests compare the type of this fragment to tell which screen is on top; it is null before
     * any fragment is added.
     */
    fun top(): Fragment? = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun <T : View> view(id: Int): T = screen.findViewById(id)

    /** Title and (shown) subtitle of each row of a settings-style list. */
    fun rows(list: Int): List<Pair<String, String?>> = screen.findViewById<RecyclerView?>(list)?.let { l ->
        (0 until l.childCount).map { l.getChildAt(it) as DetailsTextView }
            .map { it.header!!.text.toString() to it.details!!.text.toString().takeIf { _ -> it.details!!.visibility == View.VISIBLE } }
    }.orEmpty()

    /** Taps the settings row titled [title]. */
    fun tap(title: String) {
        // Only rows the RecyclerView has laid out are its children, which is why the screen is
        // made tall. A title with no row throws NoSuchElementException.
        val l = view<RecyclerView>(R.id.settings_list)
        (0 until l.childCount).map { l.getChildAt(it) }.first { (it as DetailsTextView).header!!.text == title }.performClick()
        waitFor("$title tapped") { true }
    }

    /** The text a profile field row shows. */
    fun field(id: Int) = view<DetailsTextView>(id).details!!.text.toString()

    fun dialog(): AlertDialog {
        // Waits until the most recent dialog is showing, and the cast then fails if that dialog is
        // not an androidx AlertDialog.
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Types [text] into the open field dialog and saves it. */
    fun saveInDialog(text: String) {
        val dialog = dialog()
        // Searches the dialog's whole view tree depth first for the first EditText, and if there
        // is none the !! throws.
        editText(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /** The stand-in's record of the signed-in user (pat) and of one of her dependents. */
    @Suppress("UNCHECKED_CAST")
    fun pat() = synchronized(server.data) { (server.data["users"] as List<MutableMap<String, Any?>>).first { it["id"] == "101" } }

    @Suppress("UNCHECKED_CAST")
    fun dependents() = synchronized(server.data) { (pat()["dependents"] as List<Map<String, Any?>>).toList() }
}
