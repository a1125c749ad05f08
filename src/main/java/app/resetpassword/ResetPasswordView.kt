/*
 * Callbacks a password-reset screen offers its logic: alerts, submit-button state, completion,
 * back, retry and the reset token.
 */
package app.resetpassword

import com.welnevan.android.reset.model.ResetPasswordToken

interface ResetPasswordView {
    fun showGenericAlert(message: String = "")
    fun setSubmitEnabled(enabled: Boolean)
    fun onSuccess()
    fun onFinished()
    fun onBackPressed()
    fun onRetry()
    fun getResetPasswordToken(): ResetPasswordToken?
}
