/*
 * Every change except ListCleared carries one row position. Being sealed, they let a when cover
 * every case without an else.
 */
package app.dependents

/**
 * Changes to the stream picker's rows, by position, for the list to redraw.
 */
sealed class StreamPickerEvent {
    object ListCleared : StreamPickerEvent()
    data class ItemInserted(val pos: Int) : StreamPickerEvent()
    data class ItemChanged(val pos: Int) : StreamPickerEvent()
    data class ItemRemoved(val pos: Int) : StreamPickerEvent()
}
