/*
 * Screen for choosing a new password from the reset link. The presenter is created with this
 * activity and its lifecycle. It pulls the token through getResetPasswordToken, toggles the reset
 * button with setSubmitEnabled, and reports back through showGenericAlert, onSuccess and onRetry.
 * The button's enabled state also decides what a dismissed alert does: while the button is off the
 * screen closes, and while it is on the user may try again.
 */
package com.welnevan.android.reset.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.resetpassword.ResetPasswordView
import app.ui.binding.ResetPasswordBinding
import com.welnevan.android.main.view.MainActivity
import com.welnevan.android.reset.model.ResetPasswordButtonEvent
import com.welnevan.android.reset.model.ResetPasswordToken
import com.welnevan.android.reset.presenter.ResetPasswordPresenterImp
import com.welnevan.mpc.android.R

/**
 * Opened by the e-mailed link (…/password/edit?reset_password_token=…). A new password signs the
 * user in; the app then starts over at the passcode.
 */
class ResetPasswordActivity : AppCompatActivity(), ResetPasswordView {
    private lateinit var binding: ResetPasswordBinding
    private lateinit var presenter: ResetPasswordPresenterImp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = ResetPasswordPresenterImp(this, lifecycle)

        binding.resetButton.setOnClickListener {
            presenter.resetPassword(
                ResetPasswordButtonEvent(binding.resetPasswordInput.text.toString(), binding.resetConfirm.text.toString())
            )
        }
        binding.alreadyHaveAccount.setOnClickListener { onFinished() }
    }

    override fun getResetPasswordToken(): ResetPasswordToken? =
        intent.data?.getQueryParameter("reset_password_token")?.let { ResetPasswordToken(it) }

    // the server's message, else the link is no good; the screen closes with it unless a new
    // password can still be tried
    override fun showGenericAlert(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message.ifEmpty { getString(R.string.reset_error) })
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { if (!binding.resetButton.isEnabled) onFinished() }
            .show()
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        binding.resetButton.isEnabled = enabled
    }

    // signed in with the new password
    override fun onSuccess() {
        // Clearing the task drops this screen and everything below it, so back does not return to
        // the reset form.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // back to the app's start (sign-in), or to the screen below when there is one
    override fun onFinished() {
        // As task root there is nothing below to return to, so MainActivity is started first.
        if (isTaskRoot) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // the new password was refused: try another
    override fun onRetry() {
        binding.resetPasswordInput.text?.clear()
        binding.resetConfirm.text?.clear()
        binding.resetButton.isEnabled = true
    }
}
