package launcher

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import apistub.ApiStub
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app as the phone does, with Robolectric as the phone: starts the API stand-in, launches
 * the manifest's launcher activity (with the Application), and takes a person's input on stdin.
 * Not a test: main() hands this class to JUnit only because Robolectric runs code that way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    private val screens = ArrayDeque<ActivityController<Activity>>()
    private val screen get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        ?: screens.last().get().window.decorView

    @Test
    fun run() {
        val server = ApiStub().apply { start(System.getProperty("apistub.port", "8443").toInt()) }
        println("API stand-in at ${server.baseUrl}")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launch)
        settle(500)
        println(HELP)
        generateSequence { print("> "); readLine() }.forEach { line ->
            val (verb, arg) = line.trim().split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            runCatching {
                when (verb) {
                    "type" -> arg.split(" ", limit = 2).let { (id, text) -> (find(id) as EditText).apply { requestFocus(); setText(text) } }
                    "tap" -> check((find(arg) ?: screen.findByText(arg))?.let(::clickable)?.performClick() != null) { "no view $arg" }
                    "back" -> (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.also(Dialog::dismiss) ?: screens.last().get().onBackPressed())
                    "wait" -> settle(arg.toLongOrNull() ?: 1000)
                    "print" -> printScreen(screen)
                    "save" -> save(File(arg.ifEmpty { "screen.png" }))
                    "care" -> println(server.command(arg))
                    "link" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).apply {
                        component = app.packageManager.resolveActivity(this, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) }
                    })
                    "quit" -> return server.shutdown()
                    else -> println(HELP)
                }
                settle(300)
            }.onFailure { println("! ${it.message}") }
        }
    }

    /** Lets the main thread run, and does the system's part for the activities the app starts and finishes. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity?.let(::open)
            while (screens.size > 1 && screens.last().get().isFinishing) {
                val done = screens.removeLast().pause().stop().destroy()
                val result = shadowOf(done.get())
                shadowOf(screens.last().get()).receiveResult(done.intent, result.resultCode, result.resultIntent)
                screens.last().restart().resume()
            }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun open(intent: Intent) {
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        screens += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
    }

    private fun find(id: String): View? {
        val res = screen.resources
        return screen.findViewById(res.getIdentifier(id, "id", screen.context.packageName))
    }

    /** A finger on a view presses the nearest view that takes clicks: itself or a parent (a list's row). */
    private fun clickable(view: View): View? = if (view.isClickable) view else (view.parent as? View)?.let(::clickable)

    private fun View.findByText(text: String): View? = when {
        this is TextView && this.text.toString().equals(text, ignoreCase = true) && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findByText(text) }
        else -> null
    }

    private fun printScreen(view: View, depth: Int = 0) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.let { if (it is EditText && it.inputType and 0x80 != 0) "•".repeat(it.length()) else it.text }
        if (id != null || !text.isNullOrEmpty()) println("  ".repeat(depth) + listOfNotNull(id?.let { "[$it]" }, view.javaClass.simpleName, text?.let { "\"$it\"" }).joinToString(" "))
        if (view is ViewGroup) (0 until view.childCount).forEach { printScreen(view.getChildAt(it), depth + 1) }
    }

    private fun save(file: File) {
        val view = screen
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    companion object {
        const val HELP = "commands: type <id> <text> | tap <id|text> | back | wait [ms] | print | save [file.png] | " +
            "link <url from an e-mail> | care <line for the stand-in's care-team console> | quit"

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
