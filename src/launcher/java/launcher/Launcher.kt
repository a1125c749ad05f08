/*
 * Runs the app interactively inside Robolectric and drives it from lines typed on stdin. run()
 * starts the ApiStub server, installs the key store provider, launches the manifest's launcher
 * activity, then reads one command per line, each followed by settle(). Four pieces of state model
 * what the system would track: screens is the back stack, other is a screen outside the app that
 * covers it, away marks the background, and requests links each started screen to the screen that
 * asked for its result. settle() then acts like the system on each pass. It advances the main
 * looper in real time, starts and finishes activities, delivers results, prints new toasts and
 * notifications and redraws the frame. Input resolves a view through find() or findByText() and
 * sends real MotionEvents through that view's window.
 */
package launcher

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import apistub.ApiStub
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welnevan.android.FakeAndroidKeyStore
import com.welnevan.android.main.WelneVanApplication
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as the phone does, with Robolectric as the phone: starts the API stand-in, launches
 * the manifest's launcher activity (with the manifest's Application), and takes a person's input on stdin.
 * Not a test: main() hands this class to JUnit only because Robolectric runs code that way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = WelneVanApplication::class, shadows = [Launcher.SystemActivity::class])
@LazyApplication(LazyApplication.LazyLoad.ON) // created in run(), once the phone's key store is there
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    /**
     * The app's activities, oldest first; the last is the one on top. Only that last one is ever
     * resumed, and only while away is false and other is null. An empty deque means the app is
     * closed.
     */
    private val screens = ArrayDeque<ActivityController<Activity>>()
    /**
     * Lazy, so the Application is created on first use. That first use comes after run() has
     * installed the key store provider.
     */
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val notifications by lazy { app.getSystemService(NotificationManager::class.java) }
    /**
     * seen.add returns true only the first time an object is added, so filtering with it prints
     * each toast and each notification once.
     */
    private val seen = mutableSetOf<Any>() // toasts and notifications printed
    /**
     * home pauses and stops the top screen and then settles 700 ms. Under a permission dialog the
     * screen is only stopped, since the dialog already paused it; under another app it is left
     * alone, since it is already stopped. open undoes this with restart and resume. While away,
     * tap looks for notifications and drawFrame draws nothing.
     */
    private var away = false // home pressed: the app is in the background
    /**
     * Reused by drawFrame as long as the window keeps the same size.
     */
    private var frame: Bitmap? = null // the phone's display
    /**
     * While this is set, reading screen throws, so every command that needs a view fails with the
     * message naming the covering screen.
     */
    private var other: Other? = null // another app's screen or the system's permission dialog, over the app
    private val top get() = checkNotNull(screens.lastOrNull()) { "the app is closed (open starts it)" }.get()
    /**
     * Picks the view that receives input, in this order: an error if another screen covers the
     * app, then a focusable popup sub-window, then the latest dialog if it is showing, then the
     * top activity's decor view. For example, a spinner list opened from a dialog wins over the
     * dialog.
     */
    private val screen: View get() {
        other?.let { error("${it.describe()} is on top: ${if (it.asks) "allow, deny" else "back"}") }
        return popup ?: ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: top.window.decorView
    }

    /** A list that pops up over the screen (a spinner's): a sub-window that takes focus, and so the touches and keys, while it shows. */
    private val popup: View? get() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map(wm::getRootView) }.lastOrNull {
        (it.layoutParams as? WindowManager.LayoutParams)?.run { type in WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW &&
            flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 } == true && it.isShown }

    /** What the app started outside itself, and the screen that asked for a result (requestCode -1: none). */
    private class Other(val intent: Intent, val asker: Activity?, val requestCode: Int) {
        /**
         * Only the permission request intent sets this. Back and deny both answer it, and the
         * asking screen stays paused rather than stopped.
         */
        val asks = intent.action == "android.content.pm.action.REQUEST_PERMISSIONS"
        /**
         * An empty array when the extra is missing. answerPermissions then changes no permission
         * and hands back an empty result array.
         */
        val permissions: Array<String> get() = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") ?: arrayOf()
        /**
         * Joins the action, the data URI, the EXTRA_EMAIL recipients prefixed with "to", and a
         * wrapped EXTRA_INTENT in parentheses, skipping any that are null.
         */
        fun describe(): String = if (asks) "the system's dialog asking for ${permissions.joinToString()}"
            else listOfNotNull("opens ${intent.action}", intent.data, intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.joinToString(prefix = "to "),
                (intent.getParcelableExtra(Intent.EXTRA_INTENT) as? Intent)?.let { "(${it.action} ${it.data ?: ""})" }).joinToString(" ")
    }

    /**
     * JUnit calls run() once, and the whole session lives inside that call: returning from it ends
     * the session.
     */
    @Test
    fun run() {
        // The port comes from the apistub.port system property, defaulting to 8443. A value that
        // is not a number throws before anything else starts.
        val server = ApiStub().apply { start(System.getProperty("apistub.port", "8443").toInt()) }
        println("API stand-in at ${server.baseUrl}")
        FakeAndroidKeyStore.install() // the phone's AndroidKeyStore provider, before the Application starts
        // lifecycle-process's initializer, which the phone starts from the library's manifest: the process lifecycle follows the screens
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Throws if the manifest has no launcher activity. The intent is kept so that open can
        // start the app again after its last screen finishes.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launch)
        // Gives the first screen 500 ms to run its posted work before the first prompt.
        settle(500)
        println(HELP)
        // The sequence ends when readLine returns null at the end of input, and run() then
        // returns.
        generateSequence { print("> "); readLine() }.forEach { line ->
            val (verb, arg) = line.trim().split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            // Any exception inside a command, such as a missing view, a wrong state or a failed
            // cast, prints "! message" and the loop goes on. A failing command skips the
            // settle(300).
            runCatching {
                // The key for type is the first word, or the text between quotes: `type "First
                // name" Ann` sets key to First name. It is tried as an id first, then matched to a
                // shown EditText's hint, ignoring case. Back answers, in order: a permission
                // dialog (deny), another app (RESULT_CANCELED), a popup (key down and up), a
                // showing dialog (dismiss), else top.onBackPressed.
                when (verb) {
                    "type" -> (if (arg.startsWith('"')) arg.drop(1).split("\" ", limit = 2) else arg.split(" ", limit = 2)).let { (key, text) ->
                        ((find(key) ?: screen.shown { it is EditText && key.equals(it.hint?.toString(), true) }.firstOrNull()) as EditText).apply { requestFocus(); setText(text) } }
                    "tap" -> if (away) tapNotification(arg) else touch(checkNotNull(find(arg) ?: screen.findByText(arg)) { "no view $arg" }, arg)
                    "scroll" -> swipe(arg.substringBefore(' ') == "up", arg.substringAfter(' ', ""))
                    "back" -> if (other?.asks == true) answerPermissions(false) else if (other != null) closeOther(Activity.RESULT_CANCELED, null)
                        else popup?.let { list -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { list.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
                        ?: (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.also(Dialog::dismiss) ?: top.onBackPressed())
                    // the process lifecycle reports the background 700 ms after the last screen stops
                    "home" -> if (!away) { away = true; if (other == null) screens.lastOrNull()?.pause()?.stop() else if (other!!.asks) screens.last().stop(); settle(700) }
                    "open" -> if (screens.isEmpty()) open(launch) else if (away) { away = false
                        if (other == null) screens.last().restart().resume() else if (other!!.asks) screens.last().restart() }
                    "pick" -> closeOther(Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile.also { check(it.isFile) { "no file $arg" } })))
                    "allow", "deny" -> answerPermissions(verb == "allow")
                    "push" -> push(arg.split(Regex("\\s+(?=[\\w.]+=)")).associate { it.substringBefore('=') to it.substringAfter('=') })
                    "wait" -> settle(arg.toLongOrNull() ?: 1000)
                    "print" -> printScreen(screen)
                    "save" -> save(File(arg.ifEmpty { "screen.png" }))
                    "care" -> println(server.command(arg))
                    "link" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                    "quit" -> return server.shutdown()
                    else -> println(HELP)
                }
                // After each command, 300 ms let the activities it started or finished, its
                // results and its toasts play out.
                settle(300)
            }.onFailure { println("! ${it.message}") }
        }
    }

    /**
     * Lets the main thread run with its clock moving as time passes (work posted with a delay comes due), does the
     * system's part for the activities the app starts and finishes, and prints the toasts and notifications that appear.
     */
    private fun settle(millis: Long) {
        // A do-while, so even settle(0) runs one full pass.
        val end = System.currentTimeMillis() + millis
        var now = System.currentTimeMillis()
        do {
            // Advances the looper's clock by the wall time since the last pass and runs whatever
            // came due, so a delay posted through a Handler takes about as long as it would on a
            // phone. The first pass idles 0 ms and runs only work already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - now))
            now = System.currentTimeMillis()
            // Takes at most one recorded start per pass; any others are picked up 20 ms later.
            // open records an asker only when requestCode is 0 or more.
            shadowOf(app).nextStartedActivityForResult?.let { open(it.intent, it.requestCode) }
            screens.filter { it.get().isFinishing }.forEach { done ->
                val top = done == screens.last()
                screens.remove(done)
                if (top && !away) done.pause().stop()
                done.destroy()
                val result = shadowOf(done.get())
                // Only screens opened with a requestCode have an entry here. The asker gets the
                // finished screen's resultCode and intent before the new top resumes, the same
                // order Android keeps between onActivityResult and onResume.
                requests.remove(done.get())?.let { (asker, code) -> shadowOf(asker).callOnActivityResult(code, result.resultCode, result.resultIntent) }
                if (top && !away && screens.isNotEmpty()) screens.last().restart().resume()
                if (screens.isEmpty()) println("the app closed: its last screen finished (open starts it again)")
            }
            drawFrame()
            // shownToasts keeps every toast ever shown. Only the latest toast's text is printed,
            // even when several new toasts appeared in one pass.
            if (shadowOf(app).shownToasts.filter(seen::add).isNotEmpty()) println("toast \"${ShadowToast.getTextOfLatestToast()}\"")
            // Printed once per Notification object. Posting a new object, even under the same id,
            // prints again.
            notifications.activeNotifications.filter { seen.add(it.notification) }
                .forEach { println("notification \"${it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)}\"") }
            // The 20 ms pause sets the pace of the passes, so settle(300) makes about 15 passes.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** The phone's display: the window is drawn again whenever it changed (an animation, such as a picture fading in, starts on its first frame). */
    private fun drawFrame() {
        // Nothing is drawn while the app is away or covered, or when screen throws, the view is
        // not dirty, or it has no width. Only changed frames are redrawn.
        val view = (if (away || other != null) null else runCatching { screen }.getOrNull())?.takeIf { it.isDirty && it.width > 0 } ?: return
        // Keeps the old bitmap when the size matches; otherwise a new ARGB_8888 bitmap of the
        // view's size takes its place.
        val bitmap = frame?.takeIf { it.width == view.width && it.height == view.height } ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap.also { frame = it }))
    }

    /**
     * A requestCode of -1 means no result is expected.
     */
    private fun open(intent: Intent, requestCode: Int = -1) {
        // Starting anything brings the app to the front. shown is true only if it was already
        // there, so screens stopped by home are not paused a second time.
        val shown = !away.also { away = false } // the screen on top was resumed
        // An explicit component is kept. Otherwise the package manager resolves the intent, and
        // the result counts only inside this app's package; anything else leaves the component
        // null.
        intent.component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) }
        if (intent.component == null) {
            // another app: its screen covers the app's (the permission dialog only pauses it)
            other = Other(intent, screens.lastOrNull()?.get(), requestCode).also { println(it.describe()) }
            // Under another app the top screen pauses and then stops; a permission request only
            // pauses it.
            if (shown) screens.lastOrNull()?.pause()?.let { if (!other!!.asks) it.stop() }
            return
        }
        // CLEAR_TASK destroys every screen and empties the stack before the new screen is built.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            if (shown) screens.lastOrNull()?.pause()?.stop()
            screens.onEach { it.destroy() }.clear()
        }
        val top = screens.lastOrNull()
        // The top screen is reused only when its class is the one asked for. A resumed top goes
        // through pause, newIntent and resume; a stopped top gets newIntent, then restart and
        // resume.
        if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 && top?.get()?.javaClass?.name == intent.component!!.className) {
            if (shown) top.pause().newIntent(intent).resume() else top.newIntent(intent).restart().resume() // the screen on top takes it
            return
        }
        // A manifest activity in another process cannot run here, so the whole JVM exits with 0.
        app.packageManager.getActivityInfo(intent.component!!, 0).processName.takeIf { it != app.applicationInfo.processName }?.let {
            println("the app restarted its process (it started ${intent.component!!.className} in process $it): Robolectric runs one process, " +
                "so this run ends; ./start.sh starts the app again")
            exitProcess(0)
        }
        if (shown) top?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        screens += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // The entry is keyed by the new screen. settle() removes it once that screen finishes, and
        // SystemActivity reads it.
        if (requestCode >= 0 && top != null) requests[screens.last().get()] = top.get() to requestCode
    }

    /** Back to the app from another app, with its answer for the screen that asked for one. */
    private fun closeOther(resultCode: Int, data: Intent?) {
        // Throws when nothing is open or when a permission dialog is open. other is cleared first,
        // so the result callback already sees the app uncovered. pick ends here with RESULT_OK and
        // a file URI.
        val shown = checkNotNull(other?.takeUnless { it.asks }) { "no other app is open" }.also { other = null }
        if (shown.requestCode >= 0) shown.asker?.let { shadowOf(it).callOnActivityResult(shown.requestCode, resultCode, data) }
        // Skipped while away. open restarts the screen later.
        if (!away) screens.lastOrNull()?.restart()?.resume()
    }

    /** The system's permission dialog: grants or refuses what it asked for, and hands the result back as the system does. */
    private fun answerPermissions(allow: Boolean) {
        val asked = checkNotNull(other?.takeIf { it.asks }) { "no permission is asked for" }
        // Grants or denies in the shadow application, so later permission checks by the app return
        // the new state.
        if (allow) shadowOf(app).grantPermissions(*asked.permissions) else shadowOf(app).denyPermissions(*asked.permissions)
        // Every permission gets the same answer: allow on two permissions gives two GRANTED
        // values.
        val results = IntArray(asked.permissions.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        other = null
        // Goes through the same "@android:requestPermissions:" path the framework uses to reach
        // the asking screen's onRequestPermissionsResult.
        asked.asker?.let { shadowOf(it).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.permissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)) }
        // Only resume: the dialog paused the screen and never stopped it.
        if (!away) screens.lastOrNull()?.resume()
    }

    /** Firebase's part: the manifest's messaging service receives a message with this data. */
    private fun push(data: Map<String, String>) {
        // The service in this package that handles the messaging event action; throws if there is
        // none.
        val name = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!.serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<Service>).create()
        (service.get() as FirebaseMessagingService).onMessageReceived(RemoteMessage.Builder("apistub@fcm").setData(data).build())
        service.destroy()
    }

    /** A finger on a notification's text sends its content intent; the system removes an auto-cancel notification. */
    private fun tapNotification(text: String) {
        // Matches the notification's EXTRA_TEXT exactly, and the first match wins.
        val posted = notifications.activeNotifications.find { it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
        checkNotNull(posted) { "no notification $text" }.notification.contentIntent.send()
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(posted.tag, posted.id)
    }

    /**
     * The shown view with an id of the app's package or of android's (a dialog's button1), the one on screen first (else one to
     * scroll to); `row/child` finds a repeated id inside its row.
     */
    private fun find(id: String): View? = id.split('/').fold(screen as View?) { within, part ->
        val res = screen.resources
        // Each path part is looked up as an id in the app's package, then in "android". An unknown
        // part makes the whole result null. For "row/title", the first shown row is found, then
        // the title inside it. A view on screen is preferred over one that must be scrolled to.
        listOf(screen.context.packageName, "android").map { res.getIdentifier(part, "id", it) }.firstOrNull { it != 0 }
            ?.let { wanted -> within?.shown { it.id == wanted }?.let { all -> all.firstOrNull { it.getGlobalVisibleRect(Rect()) } ?: all.firstOrNull() } }
    }

    /** The shown views (not hidden themselves or by a parent) that match, in the tree's order. */
    private fun View.shown(match: (View) -> Boolean): List<View> = if (!isShown) emptyList()
        else listOfNotNull(takeIf(match)) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).shown(match) } } ?: emptyList())

    /**
     * A finger's touch at the view's middle, scrolled into view first as a person does, sent through the view's window as the
     * phone's touch goes (the view under it takes it: a button, a list's row). A disabled view takes none.
     */
    private fun touch(view: View, name: String) {
        // The enabled check applies to the view that would take the click, an ancestor if needed,
        // so a disabled row refuses a tap on its label.
        check((clickable(view) ?: view).isEnabled) { "$name is disabled" }
        // With immediate set to true, scrolling parents bring the view on screen before its
        // position is read.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        val at = IntArray(2).also(view::getLocationInWindow)
        val time = SystemClock.uptimeMillis()
        // DOWN and UP come at the same instant at the view's centre: a 200x48 view at (40,100) in
        // its window is touched at (140,124).
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { inject(view, time, time, it, at[0] + view.width / 2f, at[1] + view.height / 2f) }
    }

    /** A finger's swipe on a list (the one with that id, else the first shown that can move that way): `up` brings what is above into view. */
    private fun swipe(up: Boolean, id: String) {
        // Without an id, the first shown view that can scroll that way is used: direction -1 for
        // up, 1 for down.
        val list = checkNotNull(if (id.isEmpty()) screen.shown { it.canScrollVertically(if (up) -1 else 1) }.firstOrNull() else find(id)) {
            "nothing to scroll ${if (up) "up" else "down"}" }
        val at = IntArray(2).also(list::getLocationInWindow)
        // The finger travels between a quarter and three quarters of the list's height. For a list
        // at y 100 with height 400, up moves from 200 to 400 and down from 400 to 200.
        val (from, to) = (at[1] + list.height / 4f to at[1] + list.height * 3 / 4f).let { if (up) it else it.second to it.first }
        // Eleven events 20 ms apart from one down time: DOWN at step 0, MOVE at steps 1 to 9, UP
        // at step 10. y moves linearly between them.
        val time = SystemClock.uptimeMillis()
        (0..10).forEach { step -> inject(list, time, time + step * 20L, when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE }, at[0] + list.width / 2f, from + (to - from) * step / 10) }
    }

    /** One event of a finger's gesture, to the window that holds the view: the whole gesture goes there, even if a popup opens on the way. */
    private fun inject(view: View, down: Long, time: Long, action: Int, x: Float, y: Float) =
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN })

    /** The view that takes a finger's press: itself or a parent that takes clicks (a list's row, or the list). */
    private fun clickable(view: View): View? = if (view.isClickable) view else (view.parent as? View)?.let(::clickable)

    /** The first shown view with this text that takes clicks (itself or a parent): a dialog's title takes none. */
    private fun View.findByText(text: String): View? = when {
        // A matching text that is shown and on screen counts only if it or an ancestor takes
        // clicks. Otherwise this branch gives null and the search moves on to the next sibling.
        this is TextView && this.text.toString().equals(text, ignoreCase = true) && isShown && getGlobalVisibleRect(Rect()) -> takeIf { clickable(it) != null }
        // Depth first: the first match in tree order wins.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findByText(text) }
        else -> null
    }

    /**
     * Prints the tree depth first, indenting two spaces per level.
     */
    private fun printScreen(view: View, depth: Int = 0) {
        // A hidden or fully off-screen view ends the walk for its whole subtree.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // Only ids with a nonzero top byte are looked up by name. A failed lookup prints no id.
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // When inputType has bit 0x80 set, the text shows as one bullet per character.
        val text = (view as? TextView)?.let { if (it is EditText && it.inputType and 0x80 != 0) "•".repeat(it.length()) else it.text }
        val error = (view as? TextView)?.error // a TextInputLayout shows its error in a view of its own
        // The hint appears only while the field is empty.
        val hint = (view as? EditText)?.takeIf { it.length() == 0 }?.hint
        // Views with no id, text, error or hint print nothing, but their children still print. A
        // line reads like `  [email] EditText hint "Email"`.
        if (id != null || !text.isNullOrEmpty() || error != null || hint != null) println("  ".repeat(depth) + listOfNotNull(id?.let { "[$it]" },
            view.javaClass.simpleName, text?.let { "\"$it\"" }, hint?.let { "hint \"$it\"" }, error?.let { "error \"$it\"" },
            "checked".takeIf { (view as? CompoundButton)?.isChecked == true }, "disabled".takeIf { !view.isEnabled }).joinToString(" "))
        if (view is ViewGroup) (0 until view.childCount).forEach { printScreen(view.getChildAt(it), depth + 1) }
    }

    /**
     * Draws the current screen into a fresh bitmap rather than reusing frame, so it works whether
     * or not the view is dirty.
     */
    private fun save(file: File) {
        // Throws while another screen covers the app.
        val view = screen
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // use closes the stream even if compress fails. PNG is lossless, so the quality value has
        // no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    /** The system's part of Activity.finishActivity (nothing under Robolectric): the screen started for that result finishes. */
    @Implements(Activity::class)
    class SystemActivity : ShadowActivity() {
        /**
         * Marks as finishing every screen this activity started with that requestCode. settle()
         * then takes them down and delivers their results.
         */
        @Implementation
        fun finishActivity(requestCode: Int) = requests.filterValues { it == realActivity to requestCode }.keys.forEach(Activity::finish)
    }

    companion object {
        /**
         * Kept in the companion object so the SystemActivity shadow, a separate object that
         * Robolectric creates, can reach it.
         */
        private val requests = mutableMapOf<Activity, Pair<Activity, Int>>() // a screen started for a result: who asked, with which code
        const val HELP = "commands: type <id|\"hint\"> <text> | tap <id|text> | scroll up|down [id] | back | home | open | wait [ms] | print | save [file.png] | " +
            "pick <file.png> (the gallery's answer) | allow | deny (the permission dialog) | link <url from an e-mail> | push <key=value ...> | care <line for the stand-in's care-team console> | quit"

        /**
         * Runs this class through JUnit, prints the trace of each failure, and exits with 0 on
         * success or 1 otherwise.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
