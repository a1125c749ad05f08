/*
 * Lets the user ask again for an invitation e-mail. The resend button checks the typed address
 * through ResendInvitationButtonEvent. A valid address starts the button's animation and goes to
 * the presenter as a ResendInvitationRequest; an invalid one puts an error on the field. The
 * presenter, built with this activity and its lifecycle, answers through onResendSuccess, which
 * closes the screen, or showError, which stops the animation and leaves the screen open for
 * another try.
 */
package com.welnevan.android.resend.view

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ResendInvitationBinding
import com.welnevan.android.resend.model.ResendInvitationButtonEvent
import com.welnevan.android.resend.model.ResendInvitationRequest
import com.welnevan.android.resend.presenter.ResendInvitationPresenterImp
import com.welnevan.mpc.android.R
import resendpresenters.ResendInvitationPresenter
import resendviews.ResendInvitationMvpView

/**
 * Asks the server to send the invitation e-mail again; reached from sign-in, back to it when done.
 */
class ResendInvitationActivity : AppCompatActivity(), ResendInvitationMvpView {
    private lateinit var binding: ResendInvitationBinding
    private lateinit var presenter: ResendInvitationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ResendInvitationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = ResendInvitationPresenterImp(this, lifecycle)

        binding.resendButton.setOnClickListener {
            val event = ResendInvitationButtonEvent(binding.resendEmail.text.toString())
            if (event.isValidEmail()) {
                binding.resendButton.startAnimation()
                presenter.resendInvitation(ResendInvitationRequest(event.email))
            } else {
                // Nothing is sent for an invalid address, so the button never starts animating in
                // that case.
                binding.resendEmail.error = getString(R.string.signin_error_invalid_email)
            }
        }
        binding.alreadyHaveAccount.setOnClickListener { finish() }
    }

    override fun onResendSuccess() {
        Toast.makeText(this, R.string.resend_success, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showError(message: String) {
        binding.resendButton.revertAnimation()
        // The message argument is not shown; every failure gets the same resend_error text.
        Toast.makeText(this, R.string.resend_error, Toast.LENGTH_LONG).show()
    }

    // false while the device is rooted: no invitation can be asked for
    override fun setProgressVisible(visible: Boolean) {
        binding.resendButton.isEnabled = visible
    }

    // rooted device
    override fun showLocked() {
        // The dialog only informs: its OK button has no action, and the screen stays open.
        AlertDialog.Builder(this)
            .setTitle(R.string.signin_signout_prompt_title)
            .setMessage(R.string.signin_rooted_disclaimer)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
