package views

/**
 * The insurance verification screen as its presenter sees it.
 */
interface SubscriberVerificationView {
    /** The text shown while the check runs. */
    fun loadingMessageResId(): Int
}
