package devicestate

/**
 * Debug addition of an ephemeral environment to the list.
 */
data class DebugEphemeralAdded(val environment: String) : DebugEvent()
