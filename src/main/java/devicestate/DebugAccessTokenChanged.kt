package devicestate

/**
 * Debug replacement of the access token.
 */
data class DebugAccessTokenChanged(val token: String) : DebugEvent()
