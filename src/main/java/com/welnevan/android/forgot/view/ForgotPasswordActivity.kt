/*
 * Sends an e-mail address to ForgotPasswordPresenterImp, which answers through the
 * ForgotPasswordView callbacks. The address is checked here first and the button animates while
 * the request runs. The screen closes on success or when the user already has an account; on error
 * it stays open with a toast.
 */
package com.welnevan.android.forgot.view

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.forgotpassword.ForgotPasswordRepository
import app.ui.binding.ForgotPasswordBinding
import com.welnevan.android.forgot.model.ForgotPasswordButtonEvent
import com.welnevan.android.forgot.model.ForgotPasswordRequest
import com.welnevan.android.forgot.model.Patient
import com.welnevan.android.forgot.presenter.ForgotPasswordPresenterImp
import com.welnevan.mpc.android.R
import forgotview.ForgotPasswordView

/**
 * Asks the server to e-mail a reset-password link; reached from sign-in, back to it when done.
 */
class ForgotPasswordActivity : AppCompatActivity(), ForgotPasswordView {
    private lateinit var binding: ForgotPasswordBinding
    private lateinit var presenter: ForgotPasswordRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = ForgotPasswordPresenterImp(this, lifecycle)

        binding.forgotButton.setOnClickListener {
            val event = ForgotPasswordButtonEvent(binding.forgotEmail.text.toString())
            // An invalid address marks the field and sends nothing.
            if (event.isValidEmail()) {
                // showError reverts this animation; success closes the screen, so it needs no
                // revert.
                binding.forgotButton.startAnimation()
                // The request body wraps the address in a Patient.
                presenter.forgotPassword(ForgotPasswordRequest(Patient(event.email)))
            } else {
                binding.forgotEmail.error = getString(R.string.signin_error_invalid_email)
            }
        }
        // Finishing returns to the screen that opened this one.
        binding.alreadyHaveAccount.setOnClickListener { finish() }
    }

    override fun showSuccess() {
        Toast.makeText(this, R.string.forgot_success, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showError(message: String) {
        binding.forgotButton.revertAnimation()
        Toast.makeText(this, R.string.forgot_error, Toast.LENGTH_LONG).show()
    }

    override fun setButtonEnabled(enabled: Boolean) {
        binding.forgotButton.isEnabled = enabled
    }

    // rooted device
    override fun showLocked() {
        // Only informs the user; the screen stays open after OK.
        AlertDialog.Builder(this)
            .setTitle(R.string.signin_signout_prompt_title)
            .setMessage(R.string.signin_rooted_disclaimer)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
