/*
 * Drives the sign-in screen's links and the deep-linked reset and invitation screens end to end
 * under Robolectric, checking results against the inherited server.data map. setUp builds
 * SignInActivity from the intent MainActivity starts for result, so each test begins there. Tests
 * act through type and tap and read outcomes from toasts, alerts, started intents and records.
 */
package com.welnevan.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.view.SignInActivity
import com.welnevan.android.forgot.view.ForgotPasswordActivity
import com.welnevan.android.main.view.MainActivity
import com.welnevan.android.registration.view.RegistrationActivity
import com.welnevan.android.resend.view.ResendInvitationActivity
import com.welnevan.android.reset.view.ResetPasswordActivity
import com.google.android.material.textfield.TextInputLayout
import com.welnevan.androidsdk.StandIn
import com.welnevan.mpc.android.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The sign-in screen's links and the e-mailed links (reset password, invitation), against the API
 * stand-in: forgot password, resend invitation, reset password, registration, legal links.
 */
private const val INVITATION = "https://localhost:8443/invitation/accept?invitation_token=inv-3f9a2c"

@RunWith(RobolectricTestRunner::class)
class HostScreensTest : StandIn() {
    private lateinit var main: MainActivity
    private lateinit var signIn: SignInActivity

    @Before
    fun setUp() {
        // Work subscribed on the io scheduler runs at once on the calling thread through
        // trampoline, instead of on a pool thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AppSession.setRefreshToken("")
        AppSession.setLoggedIn(true)
        // Idling after MainActivity's setup lets its posted work run, so the intent it starts for
        // result is queued before it is read below to build the sign-in screen.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun forgotPasswordMailsAResetLink() {
        val forgot = follow<ForgotPasswordActivity>(signIn, R.id.forgot_password)
        // An address like this one, with no dot after the @, is rejected on the field as the
        // EditText's error. A well-formed but unknown address reaches the server and comes back as
        // the forgot_error toast.
        type(forgot, R.id.forgot_email, "pat@example")
        tap(forgot, R.id.forgot_button)
        assertEquals(forgot.getString(R.string.signin_error_invalid_email), forgot.requireViewById<EditText>(R.id.forgot_email).error)
        type(forgot, R.id.forgot_email, "nobody@example.com")
        tap(forgot, R.id.forgot_button)
        waitFor { ShadowToast.getTextOfLatestToast() == forgot.getString(R.string.forgot_error) }

        // Spaces around a known address must not block the request; success closes the screen and
        // shows forgot_success.
        type(forgot, R.id.forgot_email, " pat@example.com ")
        tap(forgot, R.id.forgot_button)
        waitFor { forgot.isFinishing }
        assertEquals(forgot.getString(R.string.forgot_success), ShadowToast.getTextOfLatestToast())
        // The user record must now hold a reset token. Draining main's for-result queue, which
        // generateSequence ends at the first null, must then find no SignInActivity.
        assertTrue(user("pat@example.com").containsKey("reset_password_token"))
        // still signed out: back to the same sign-in, no second one
        assertFalse(generateSequence { shadowOf(main).nextStartedActivityForResult }.any { it.intent.component?.className == SignInActivity::class.java.name })
    }

    @Test
    fun resendInvitationMailsANewInvitation() {
        // A signed-up address gets resend_error. An invited one gets resend_success, after which
        // the first invitation holds a token other than the one in INVITATION.
        val resend = follow<ResendInvitationActivity>(signIn, R.id.lost_invitation)
        type(resend, R.id.resendEmail, "pat@example.com") // signed up already: no invitation
        tap(resend, R.id.resendButton)
        waitFor { ShadowToast.getTextOfLatestToast() == resend.getString(R.string.resend_error) }

        type(resend, R.id.resendEmail, "jordan@example.com")
        tap(resend, R.id.resendButton)
        waitFor { resend.isFinishing }
        assertEquals(resend.getString(R.string.resend_success), ShadowToast.getTextOfLatestToast())
        assertTrue(invitation()["token"] != "inv-3f9a2c")
    }

    @Test
    fun resetPasswordLinkSetsANewPasswordAndSignsIn() {
        // Nests inside user's own synchronized block on the same map, which works because Java
        // monitors are reentrant.
        synchronized(server.data) { user("pat@example.com")["reset_password_token"] = "rt-1" }
        val reset = open<ResetPasswordActivity>("https://localhost:8443/password/edit?reset_password_token=rt-1").get()
        // With an unknown token the button stays disabled, as the expired-link test shows, so this
        // waits for the token to be accepted.
        waitFor { reset.requireViewById<View>(R.id.reset_button).isEnabled }

        // Seven characters fail the rule: its text shows in an alert, and the screen stays open
        // after dismissal. Nine characters with a capital and digits sign in and become the stored
        // password.
        type(reset, R.id.reset_password_input, "Newpass")
        type(reset, R.id.reset_confirm, "Newpass")
        tap(reset, R.id.reset_button)
        waitFor { alert()?.isShowing == true }
        assertEquals("At least 8 characters with an upper-case letter and a digit.", alertText())
        dismissAlert()
        assertFalse(reset.isFinishing)

        type(reset, R.id.reset_password_input, "Newpass12")
        type(reset, R.id.reset_confirm, "Newpass12")
        tap(reset, R.id.reset_button)
        waitFor { reset.isFinishing }
        assertSignedInAskingForAPasscode(reset)
        assertEquals("Newpass12", user("pat@example.com")["password"])
    }

    @Test
    fun anExpiredResetLinkSaysSoAndCloses() {
        // A token held by no user gets the expired-link alert with the button disabled, and
        // dismissing the alert closes the screen.
        val reset = open<ResetPasswordActivity>("https://localhost:8443/password/edit?reset_password_token=gone").get()
        waitFor { alert()?.isShowing == true }
        assertEquals("Reset link is invalid or has expired", alertText())
        assertFalse(reset.requireViewById<View>(R.id.reset_button).isEnabled)
        dismissAlert()
        assertTrue(reset.isFinishing)
    }

    @Test
    fun invitationLinkRegistersThroughTermsAndPassword() {
        val reg = open<RegistrationActivity>(INVITATION).get()
        // page is null until a fragment resumes, hence the safe call. Tapping on with nothing
        // checked gives the incomplete-form toast.
        waitFor { page(reg)?.findViewById<View>(R.id.reg_pass_button) != null }
        tap(reg, R.id.reg_pass_button)
        assertEquals(reg.getString(R.string.reg_incomplete_form_toast), ShadowToast.getTextOfLatestToast())
        // resId finds terms_check_box_1 to terms_check_box_6 by name. All six are shown, yet
        // checking the first five is enough to reach the password page.
        val boxes = (1..6).map { page(reg)!!.findViewById<View>(resId("terms_check_box_$it")) }
        assertEquals(listOf(true, true, true, true, true, true), boxes.map { it.visibility == View.VISIBLE })
        boxes.take(5).forEach { it.findViewById<CheckBox>(R.id.checkbox).performClick() }
        tap(reg, R.id.reg_pass_button)
        waitFor { page(reg)?.findViewById<View>(R.id.save_password_button) != null }
        assertEquals("At least 8 characters with an upper-case letter and a digit.",
            page(reg)!!.findViewById<TextView>(R.id.create_password_requirements).text.toString())

        // isFinishing is asserted straight after tap, so saving must finish within tap's looper
        // idle. The new user record then holds the password and first name.
        type(reg, R.id.reg_password_input, "Jordan2026")
        type(reg, R.id.reg_confirm, "Jordan2026")
        tap(reg, R.id.save_password_button)
        assertTrue(reg.isFinishing)
        assertSignedInAskingForAPasscode(reg)
        val jordan = user("jordan@example.com")
        assertEquals(listOf("Jordan2026", "Jordan"), listOf(jordan["password"], jordan["first_name"]))
    }

    @Test
    fun registerWithoutAnInvitationAsksForTheLink() {
        val reg = follow<RegistrationActivity>(signIn, R.id.sign_in_register)
        waitFor { reg.isFinishing }
        assertEquals(reg.getString(R.string.reg_no_invitation), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordRulesThenTheServersRefusalsWithoutATermsStep() {
        // This meta replaces the policy text and turns off terms, so the first page already has
        // save_password_button.
        synchronized(server.data) { (server.data["registration"] as MutableMap<String, Any?>)["meta"] = mutableMapOf<String, Any?>(
            "password_policy" to "Eight or more, with a digit.", "terms_and_agreements_enabled" to false) }
        val controller = open<RegistrationActivity>(INVITATION)
        val reg = controller.get()
        waitFor { page(reg)?.findViewById<View>(R.id.save_password_button) != null }
        fun save(password: String, confirm: String = password) {
            type(reg, R.id.reg_password_input, password)
            type(reg, R.id.reg_confirm, confirm)
            tap(reg, R.id.save_password_button)
        }
        save("jordan2026") // no upper-case letter: not sent
        // Unequal confirm text sets reg_password_mismatch. The null latest toast shows that
        // neither of the first two saves produced a toast.
        save("Jordan2026", "Jordan2027")
        assertEquals(reg.getString(R.string.reg_password_mismatch), reg.requireViewById<TextInputLayout>(R.id.reg_confirm_layout).error)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        save("Jordanpass") // the server's rule: 422 with its message
        // A password that passes the local checks is sent. On the server's refusal, the mismatch
        // error clears and the toast shows the policy text set above.
        assertEquals(null, reg.requireViewById<TextInputLayout>(R.id.reg_confirm_layout).error)
        assertEquals("Eight or more, with a digit.", ShadowToast.getTextOfLatestToast())

        synchronized(server.data) { (invitation() as MutableMap<String, Any?>)["token"] = "resent" }
        controller.pause().resume() // one tap must still send one request
        save("Jordan2026") // the link's invitation was replaced: 406
        assertEquals(reg.getString(R.string.reg_invitation_invalid), ShadowToast.getTextOfLatestToast())
        // Two toasts in all, one from the 422 and one from the 406; an extra request after the
        // resume would show one more.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun legalLinksOpenInAWebDialog() {
        val tos = signIn.requireViewById<TextView>(R.id.sign_in_tos)
        val text = tos.text as Spanned
        // Picks the span by the text it covers, so the test does not depend on where the link sits
        // in the sentence.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == signIn.getString(R.string.privacy_policy_text) }
        link.onClick(tos)
        shadowOf(getMainLooper()).idle()
        val web = find(ShadowDialog.getLatestDialog().window!!.decorView, WebView::class.java)!!
        assertEquals(signIn.getString(R.string.url_privacy_policy), shadowOf(web).lastLoadedUrl)
    }

    // the screen a link on [from] starts
    private inline fun <reified T : Activity> follow(from: Activity, link: Int): T {
        tap(from, link)
        // nextStartedActivity removes the intent it returns, so later calls see only later starts.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    // an e-mailed link, as the system resolves it through the manifest
    private inline fun <reified T : Activity> open(url: String): ActivityController<T> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Checks that the manifest's intent filters route this VIEW, BROWSABLE intent to T. The
        // controller is returned after setup so a test can pause and resume it.
        assertEquals(T::class.java.name, context.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    private fun assertSignedInAskingForAPasscode(from: Activity) {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(getMainLooper()).idle()
        assertTrue(AppSession.isBiometricEnabled())
        assertEquals(View.VISIBLE, main.requireViewById<View>(R.id.lockScreenView).visibility)
    }

    private fun type(screen: Activity, id: Int, text: String) = screen.requireViewById<EditText>(id).setText(text)

    private fun tap(screen: Activity, id: Int) {
        // Idling runs the click's posted work before the caller asserts.
        screen.requireViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun page(reg: RegistrationActivity): View? =
        reg.supportFragmentManager.fragments.firstOrNull { it.isResumed }?.view

    /**
     * Null when no dialog was shown or the latest one is not an AlertDialog, so callers can poll
     * it before any alert appears.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Idles so that work posted by the dismissal, such as closing the expired-link screen, runs
     * before the next assertion.
     */
    private fun dismissAlert() {
        alert()!!.dismiss()
        shadowOf(getMainLooper()).idle()
    }

    private fun alertText() = alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun resId(name: String) = context.resources.getIdentifier(name, "id", context.packageName)

    /**
     * Searches depth-first, root before children, and returns the first match in child order, or
     * null.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    /**
     * Throws NoSuchElementException if no user has that email. The map returned is the live
     * record, so writes to it change server data.
     */
    @Suppress("UNCHECKED_CAST")
    private fun user(email: String) = synchronized(server.data) {
        (server.data["users"] as List<MutableMap<String, Any?>>).first { it["email"] == email }
    }

    @Suppress("UNCHECKED_CAST")
    private fun invitation() = synchronized(server.data) { (server.data["invitations"] as List<Map<String, Any?>>).first() }
}
