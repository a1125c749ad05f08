package resendviews

/**
 * The resend-invitation screen as its presenter drives it; setProgressVisible(true) lets the user
 * send, false holds the button.
 */
interface ResendInvitationMvpView {
    fun onResendSuccess()
    fun showError(message: String)
    fun setProgressVisible(visible: Boolean)
    fun showLocked()
}
