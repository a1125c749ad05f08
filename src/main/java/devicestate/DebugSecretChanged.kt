package devicestate

/**
 * Debug replacement of the SDK secret.
 */
data class DebugSecretChanged(val secret: String) : DebugEvent()
