package devicestate

/**
 * Debug event holding one enabled flag, compared by value as a data class.
 */
data class DebugInvalidateBakedInCertsChanged(val enabled: Boolean) : DebugEvent()
