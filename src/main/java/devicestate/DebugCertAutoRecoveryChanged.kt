/*
 * Debug event holding one enabled flag, compared by value as a data class.
 */
package devicestate

data class DebugCertAutoRecoveryChanged(val enabled: Boolean) : DebugEvent()
