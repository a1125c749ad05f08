/*
 * Sealed root for debug events; DebugEventIdle is a data-free singleton member.
 */
package devicestate

sealed class DebugEvent {
    object DebugEventIdle : DebugEvent()
}
