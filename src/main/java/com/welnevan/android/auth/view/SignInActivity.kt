/*
 * Collects an e-mail and a password and hands them to SignInPresenterImp, which answers through
 * the PasscodeView callbacks; each callback stands for one sign-in outcome. Success ends the
 * screen with RESULT_OK, which MainActivity turns into its Disconnected state and lock screen.
 * Other outcomes mark a field, show a toast or open a dialog. The links open the forgot-password,
 * invitation and registration screens on top of this one.
 */
package com.welnevan.android.auth.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.passcode.PasscodeView
import app.presenter.AssessmentContract
import app.terms.setupLegalText
import app.ui.binding.SignInBlobBinding
import auth.LoginState
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.presenter.SignInPresenterImp
import com.welnevan.android.forgot.view.ForgotPasswordActivity
import com.welnevan.android.registration.view.RegistrationActivity
import com.welnevan.android.resend.view.ResendInvitationActivity
import com.welnevan.mpc.android.R

/**
 * Sign-in with e-mail and password. Finishes with RESULT_OK once the session has its token.
 */
class SignInActivity : AppCompatActivity(), PasscodeView {
    private lateinit var binding: SignInBlobBinding
    private lateinit var presenter: AssessmentContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SignInBlobBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = SignInPresenterImp(this, AppSession, lifecycle)

        binding.loginButton.setOnClickListener {
            // NativeLogin takes the password first and the e-mail second.
            presenter.submitSelection(
                LoginState.NativeLogin(binding.passwordField.text.toString(), binding.emailField.text.toString())
            )
        }
        setupLegalText(binding.tosText)
        binding.forgotPassword.setOnClickListener { startActivity(Intent(this, ForgotPasswordActivity::class.java)) }
        binding.lostInvitation.setOnClickListener { startActivity(Intent(this, ResendInvitationActivity::class.java)) }
        binding.registerText.setOnClickListener { startActivity(Intent(this, RegistrationActivity::class.java)) }
        // The debug sheet is only shown and hidden here; it stays in the layout either way.
        binding.debugMenuButton.setOnClickListener { binding.debugSheet.visibility = View.VISIBLE }
        binding.debugSheet.closeButton?.setOnClickListener { binding.debugSheet.visibility = View.GONE }
    }

    // signed in
    override fun onClear() {
        // MainActivity finishes the app when sign-in returns anything else, for example after
        // Back.
        setResult(RESULT_OK)
        finish()
    }

    // rooted device
    override fun onSubmit() {
        // The dialog only informs the user; OK closes it and the screen stays open.
        AlertDialog.Builder(this)
            .setTitle(R.string.signin_signout_prompt_title)
            .setMessage(R.string.signin_rooted_disclaimer)
            .setPositiveButton("OK", null)
            .show()
    }

    // empty e-mail
    override fun onRetry() {
        // Sets the field's inline error instead of showing a toast.
        binding.emailField.error = getString(R.string.signin_error_empty_email)
    }

    // empty password
    override fun onDismiss() {
        binding.passwordField.error = getString(R.string.signin_error_empty_password)
    }

    // invalid e-mail
    override fun onLoadingDone() {
        binding.emailField.error = getString(R.string.signin_error_invalid_email)
    }

    // the server refused the e-mail and password
    override fun showError(throwableError: Throwable?) {
        Toast.makeText(this, R.string.signin_error_credentials, Toast.LENGTH_LONG).show()
    }

    // any other failure
    override fun onBack() {
        Toast.makeText(this, R.string.signin_error_unknown, Toast.LENGTH_LONG).show()
    }

    override fun setBusy(shouldBeBusy: Boolean) {
        // The login button animates while the presenter works and reverts when it is done.
        if (shouldBeBusy) binding.loginButton.startAnimation() else binding.loginButton.revertAnimation()
    }
}
