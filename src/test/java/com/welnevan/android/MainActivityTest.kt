/*
 * Drives MainActivity and SignInActivity under Robolectric against the ApiStub server that StandIn
 * starts. It covers sign-in validation, creating and unlocking with a passcode, lockouts, locking
 * after time in the background, sign-out and push handling. Each test begins with the fresh
 * MainActivity that setUp builds, then steps through the private helpers: signInScreen catches the
 * SignInActivity that MainActivity starts, finishSignIn hands its result back, and enterPin and
 * createPasscode type into the lock screen. Every UI step idles the main looper because the app
 * posts its follow-up work there, while network answers land on other threads, so waitFor polls
 * until they arrive.
 */
package com.welnevan.android

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.ui.binding.SignInBlobBinding
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.view.SignInActivity
import com.welnevan.android.main.model.services.gcm.WelneVanPushNotificationService
import com.welnevan.android.main.view.MainActivity
import com.welnevan.androidsdk.CirrusActivity
import com.welnevan.androidsdk.StandIn
import com.welnevan.androidsdk.WelneVan
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.mpc.android.R
import com.google.firebase.messaging.RemoteMessage
import devicestate.DeviceState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The host app's jobs, from its launcher, against the API stand-in (on the port the settings name).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class MainActivityTest : StandIn() {
    /**
     * Controller for the current MainActivity; relaunch replaces it, so helpers always go through
     * main.get() instead of keeping an activity reference.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The intent MainActivity used to start sign-in, kept by signInScreen so finishSignIn can
     * deliver the result for that same request.
     */
    private lateinit var signInIntent: Intent

    @Before
    fun setUp() {
        // Trampoline runs io-scheduler work synchronously on the calling thread, so Rx chains on
        // Schedulers.io complete before the next assertion; tearDown resets the hook so other test
        // classes get normal schedulers.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // A logged-in flag with no refresh token is the start state for every test, and each test
        // then expects MainActivity to open SignInActivity, which signInScreen asserts.
        AppSession.setRefreshToken("")
        AppSession.setLoggedIn(true)
        // setup() takes the activity through create, start and resume, so its views and observers
        // are live before the test begins.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun signInReportsEachMistakeThenAsksForAPasscode() {
        val signIn = signInScreen()
        // The binding is attached to the content root's first child, so it reads the very views
        // the activity inflated.
        val form = SignInBlobBinding.bind(signIn.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))

        // Each click shows a single error, in the order the form checks them: an empty e-mail
        // comes first, an empty password second, and a malformed e-mail only once both fields are
        // filled.
        click(form.loginButton)
        assertEquals(signIn.getString(R.string.signin_error_empty_email), form.emailField.error)
        form.emailField.setText("pat@example.com")
        click(form.loginButton)
        assertEquals(signIn.getString(R.string.signin_error_empty_password), form.passwordField.error)
        form.emailField.setText("pat@example")
        form.passwordField.setText("Wrong1")
        click(form.loginButton)
        assertEquals(signIn.getString(R.string.signin_error_invalid_email), form.emailField.error)
        form.emailField.setText("pat@example.com")
        click(form.loginButton)
        // Only a well-formed pair reaches the server, and its refusal arrives off the main thread,
        // so the test polls for the toast instead of reading it at once.
        waitFor { ShadowToast.getTextOfLatestToast() == signIn.getString(R.string.signin_error_credentials) }

        form.passwordField.setText("Welcome1")
        click(form.loginButton)
        finishSignIn(signIn)
        // After a successful sign-in with no passcode yet, the lock screen is shown on its create
        // page.
        assertEquals(View.VISIBLE, main.get().requireViewById<View>(R.id.lockScreenView).visibility)
        assertTrue(pageTitles().contains(main.get().getString(R.string.lock_screen_create)))
    }

    @Test
    fun passcodeRefusesWeakOnesCountsAMismatchThenIsKept() {
        signIn()
        // A repeated digit such as 1111 and a run such as 3456 are both refused with the same
        // invalid-characters toast.
        enterPin("1111")
        assertEquals(main.get().getString(R.string.lock_screen_invalid_pincode_chars), ShadowToast.getTextOfLatestToast())
        enterPin("3456")
        assertEquals(main.get().getString(R.string.lock_screen_invalid_pincode_chars), ShadowToast.getTextOfLatestToast())
        enterPin("1357")
        // Two different entries count as a mismatch; the next pair starts a fresh create attempt.
        enterPin("2468")
        assertEquals(main.get().getString(R.string.lock_screen_passcodes_did_not_match), ShadowToast.getTextOfLatestToast())
        enterPin("1357")
        enterPin("1357")
        // A matching pair hides the lock screen and leaves a valid session.
        assertEquals(View.GONE, main.get().requireViewById<View>(R.id.lockScreenView).visibility)
        assertTrue(AppSession.isSessionValid())
    }

    @Test
    fun unlocksWithThePasscodeAndSignsOutAfterThreeWrongOnes() {
        signIn()
        createPasscode()
        // Setting the logged-in flag again and relaunching gives a new activity that shows the
        // enter page, because a passcode now exists.
        AppSession.setLoggedIn(true)
        relaunch()
        assertTrue(pageTitles().contains(main.get().getString(R.string.lock_screen_enter)))

        enterPin("2468")
        assertEquals(main.get().getString(R.string.lock_screen_incorrect_pin_code), ShadowToast.getTextOfLatestToast())
        enterPin("1357")
        assertEquals(View.GONE, main.get().requireViewById<View>(R.id.lockScreenView).visibility)

        AppSession.setLoggedIn(true)
        relaunch()
        // Three wrong entries in a row sign the user out.
        repeat(3) { enterPin("2468") }
        assertEquals(main.get().getString(R.string.lock_screen_too_many_failed_attempts), ShadowToast.getTextOfLatestToast())
        assertSignedOut()
    }

    @Test
    fun afterALockoutTheNextPasscodeAgainTakesThreeWrongOnes() {
        signIn()
        createPasscode()
        // A successful unlock starts the chat for a result. Popping that intent here means the
        // next read of nextStartedActivityForResult sees the sign-in that follows the lockout.
        shadowOf(main.get()).nextStartedActivityForResult // the chat
        lock()
        repeat(3) { enterPin("2468") }
        // The lockout opened sign-in again, so signIn picks that intent up.
        signIn() // signed out: sign-in opens again
        createPasscode()
        shadowOf(main.get()).nextStartedActivityForResult
        lock()
        // The first wrong entry only shows the incorrect toast, and two more sign out. The count
        // restarted at zero after the earlier lockout, so a total of three is needed again.
        enterPin("2468")
        assertEquals(main.get().getString(R.string.lock_screen_incorrect_pin_code), ShadowToast.getTextOfLatestToast())
        repeat(2) { enterPin("2468") }
        assertSignedOut()
    }

    @Test
    fun locksAfter20SecondsInTheBackgroundAndTakesAWrongPasscodeAsIncorrect() {
        signIn()
        createPasscode()
        // Robolectric does not start lifecycle-process, so the test moves the process lifecycle itself
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The process has to be resumed first so the ON_STOP that follows is a real move into the
        // background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        main.pause().stop()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Just over the 20 s in the background that the test's name gives as the lock threshold.
        Thread.sleep(20_500)
        main.start().resume()
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Runs the lock that the resume posted, so the assertions see the lock screen.
        shadowOf(getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.get().requireViewById<View>(R.id.lockScreenView).visibility)
        assertTrue(pageTitles().contains(main.get().getString(R.string.lock_screen_enter)))
        // the passcode made before the lock is no longer pending as a first entry
        enterPin("2468")
        assertEquals(main.get().getString(R.string.lock_screen_incorrect_pin_code), ShadowToast.getTextOfLatestToast())
        assertTrue(pageTitles().contains(main.get().getString(R.string.lock_screen_enter)))
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP) // back in the background for the tests that follow
    }

    @Test
    fun aColdStartSignedOutOpensSignInOnce() {
        // signInScreen has already popped the single sign-in intent, so the check below passes
        // only if the process resume does not start a second one.
        signInScreen()
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        shadowOf(getMainLooper()).idle()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertNull(shadowOf(main.get()).nextStartedActivityForResult)
    }

    @Test
    fun signsOutFromTheLockScreen() {
        signIn()
        // With no passcode yet, signIn leaves the lock screen showing, and its logout button is
        // reachable.
        click(main.get().requireViewById(R.id.logout_button))
        assertSignedOut()
    }

    @Test
    fun unlockStartsTheChatWithTheSignInTokenAndHandsOnAPush() {
        // The push extras go in with the relaunch, before sign-in, and must survive sign-in and
        // passcode creation to reach the chat.
        relaunch(Intent().putExtra("stream_id", "301").putExtra("event", "video:now"))
        signIn()
        // Captured before the chat starts, so the test can later show that starting the SDK leaves
        // the app's own token unchanged.
        val token = AppSession.getRefreshToken()
        createPasscode()

        val chat = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(CirrusActivity::class.java.name, chat.intent.component?.className)
        waitFor { SdkSession.getCurrentUser()?.email == "pat@example.com" }
        assertEquals(token, AppSession.getRefreshToken())
        // After the hand-over, the SDK session's refresh token reads as the pushed stream id.
        waitFor { SdkSession.getRefreshToken() == "301" }
    }

    @Test
    fun theNotificationOfASecondPushOpensItsStream() {
        WelneVan.intent = null // the push starts the app's process: the chat SDK has not started
        push("301", "How are you feeling?")
        push("302", "Your coverage is verified.")
        // single() throws unless exactly one notification is shown, so the second push must
        // replace the first rather than add to it.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("302", shadowOf(shown.contentIntent).savedIntent.getStringExtra("stream_id"))
    }

    private fun push(streamId: String, message: String) {
        val data = mapOf("stream_id" to streamId, "event" to "message:new", "message" to message)
        // Creates the service through Robolectric and then calls onMessageReceived directly with a
        // RemoteMessage that carries only the data map.
        Robolectric.buildService(WelneVanPushNotificationService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("apistub@fcm").setData(data).build())
    }

    // as the app's resume after 20 s in the background does
    private fun lock() {
        AppSession.setLoggedIn(true)
        // The Disconnected state on a logged-in session is what brings up the lock screen, and
        // idling lets that run before any PINs are typed.
        AppSession.setState(DeviceState.Disconnected)
        shadowOf(getMainLooper()).idle()
    }

    private fun relaunch(intent: Intent = Intent()) {
        // The old activity is taken all the way to destroy so only one MainActivity is alive when
        // the new one is set up.
        main.pause().stop().destroy()
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun signInScreen(): SignInActivity {
        // Idling first lets MainActivity's posted start of sign-in happen; if nothing was started,
        // reading .intent throws.
        shadowOf(getMainLooper()).idle()
        signInIntent = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(SignInActivity::class.java.name, signInIntent.component?.className)
        return Robolectric.buildActivity(SignInActivity::class.java, signInIntent).setup().get()
    }

    private fun signIn() {
        val signIn = signInScreen()
        signIn.requireViewById<EditText>(R.id.sign_in_email_edit_text).setText("pat@example.com")
        signIn.requireViewById<EditText>(R.id.sign_in_password_edit_text).setText("Welcome1")
        click(signIn.requireViewById(R.id.sign_in_login_button))
        finishSignIn(signIn)
    }

    private fun finishSignIn(signIn: SignInActivity) {
        // The sign-in finishes after its network answer arrives. Its result code is then delivered
        // to MainActivity with no data intent, and idling runs whatever MainActivity posts in
        // response.
        waitFor { signIn.isFinishing }
        shadowOf(main.get()).receiveResult(signInIntent, shadowOf(signIn).resultCode, null)
        shadowOf(getMainLooper()).idle()
    }

    private fun createPasscode() {
        enterPin("1357")
        enterPin("1357")
    }

    // typed digit by digit into the lock screen's passcode field
    private fun enterPin(pin: String) {
        val field = main.get().requireViewById<EditText>(R.id.pin_field)
        // Idling after every digit lets the field's listeners see each length in turn, as they
        // would with real typing.
        pin.forEach { field.append(it.toString()); shadowOf(getMainLooper()).idle() }
    }

    /**
     * Collects the title of each pager child that has one; mapNotNull skips pages that have no
     * title view.
     */
    private fun pageTitles() = main.get().requireViewById<ViewGroup>(R.id.pager).let { pager ->
        (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
    }

    private fun assertSignedOut() {
        shadowOf(getMainLooper()).idle()
        // Pops the next started activity, which must be sign-in, then checks that biometrics are
        // off and the session is no longer valid.
        assertEquals(SignInActivity::class.java.name, shadowOf(main.get()).nextStartedActivityForResult.intent.component?.className)
        assertFalse(AppSession.isBiometricEnabled())
        assertFalse(AppSession.isSessionValid())
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(getMainLooper()).idle()
    }
}
