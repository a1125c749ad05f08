package forgotview

/**
 * The forgot-password screen as its presenter drives it.
 */
interface ForgotPasswordView {
    fun showSuccess()
    fun showError(message: String)
    fun setButtonEnabled(enabled: Boolean)
    fun showLocked()
}
