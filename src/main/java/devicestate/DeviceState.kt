/*
 * Sealed device states: data-free states are singletons, while Rooted, Reconnecting and AuthError
 * carry values. Nested sealed classes group recovery and failure so a when can match each group.
 */
package devicestate

// Contracts for describing the state of the device
sealed class DeviceState {
    object Refreshing : DeviceState()
    object Connected : DeviceState()
    object Disconnected : DeviceState()
    object Connecting : DeviceState()
    data class Rooted(val isRooted: Boolean) : DeviceState()

    sealed class Recovering : DeviceState() {
        object RecoveryStarted : Recovering()
        object Recovered : Recovering()
        /**
         * inSeconds is 0 when no delay is given.
         */
        data class Reconnecting(val inSeconds: Long = 0) : Recovering()
    }

    sealed class Failure : DeviceState() {
        data class AuthError(val throwable: Throwable? = null) : Failure()
    }
}
