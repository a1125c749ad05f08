package devicestate

/**
 * Debug choice of the API environment.
 */
data class DebugEnvironmentChanged(val environment: String) : DebugEvent()
