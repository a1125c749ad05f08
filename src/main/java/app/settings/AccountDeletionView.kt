/*
 * Callbacks the account-deletion presenter uses: loading, error alert, log-out.
 */
package app.settings

interface AccountDeletionView {
    fun setLoading(enabled: Boolean)
    fun showErrorAlert(message: String?)
    fun logOut()
}
