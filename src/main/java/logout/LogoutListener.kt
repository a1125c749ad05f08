package logout

/**
 * Told when the user asks to sign out.
 */
interface LogoutListener {
    fun onLogout()
}
