package app.flags

/**
 * Flag that always reports itself as disabled.
 */
object NeverEnabledFlag {
    /**
     * The getter is evaluated on each read and never returns true.
     */
    val isEnabled: Boolean
        get() = false
}
