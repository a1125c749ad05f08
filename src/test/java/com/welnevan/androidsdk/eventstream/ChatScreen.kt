package com.welnevan.androidsdk.eventstream

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.CirrusActivity
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.StandIn
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.eventstream.view.EventStreamFragment
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Test support: the SDK's screen with a conversation opened from its stream picker. */
abstract class ChatScreen : StandIn() {
    lateinit var screen: CirrusActivity
    private var controller: ActivityController<CirrusActivity>? = null

    /** The stand-in's live state, for a test to seed before the app reads it. */
    @Suppress("UNCHECKED_CAST")
    fun seed(key: String) = server.data[key] as MutableList<MutableMap<String, Any?>>

    /** Signs in, starts the SDK's screen and taps the picker's [row]; waits for the messages. */
    fun openStream(row: Int = 0, email: String = "pat@example.com", password: String = "Welcome1") {
        startScreen(email, password)
        tapStream(row)
    }

    /** Signs in and starts the SDK's screen on the user's own channels, whatever earlier tests chose. */
    fun startScreen(email: String = "pat@example.com", password: String = "Welcome1") {
        signIn(email, password)
        ownChannels()
        controller = Robolectric.buildActivity(CirrusActivity::class.java, WelneVan.intent).setup()
        screen = controller!!.get()
    }

    /** Closes the screen, so the conversation lets go of its stream before the next test. */
    @After
    fun closeScreen() {
        controller?.pause()?.stop()?.destroy()
    }

    /** Recreates the screen, as a rotation does. */
    fun recreate() {
        screen = controller!!.recreate().get()
    }

    fun tapStream(row: Int) {
        val streams = screen.findViewById<RecyclerView>(R.id.stream_picker_list)
        waitFor("streams listed") { streams.adapter!!.itemCount > row && streams.findViewHolderForAdapterPosition(row) != null }
        tap(streams.findViewHolderForAdapterPosition(row)!!.itemView)
        // Task by task until the conversation is up, then a moment for its subscriptions (they start on
        // io threads) before the stream's answer is handed over, as a network slower than the
        // stand-in's gives them.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (top() !is EventStreamFragment) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the conversation screen" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        Thread.sleep(100)
        // the stream's title (its doctor or plan) replaces the app's name once the stream is loaded
        waitFor("conversation") { top() is EventStreamFragment && screen.getToolbar()!!.title !in listOf(null, "", screen.getString(R.string.app_name)) }
    }

    fun top(container: Int = R.id.fragment_container): Fragment? = screen.supportFragmentManager.findFragmentById(container)

    val messages: RecyclerView get() = screen.findViewById(R.id.messages_list)

    /** The texts of the message rows on screen. */
    fun rows() = (0 until messages.childCount).mapNotNull {
        messages.getChildAt(it).findViewById<TextView?>(R.id.chatText)?.text?.toString()
    }

    fun <T : View> view(id: Int): T = screen.findViewById(id)

    /** Moves the main looper's clock on, for the screens' delayed steps. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps a view as a person can: only when it is shown and enabled. */
    fun tap(v: View) {
        check(v.isShown && v.isEnabled) { "$v can't be tapped" }
        v.performClick()
    }

    fun send(text: String) {
        view<EditText>(R.id.et_message).setText(text)
        tap(view(R.id.btn_send))
    }
}
