/*
 * Declares a sink that accepts events through emit or suspending handle.
 */
package app.flow

interface EventSink {
    fun emit(event: Any)

    suspend fun handle(event: Any)
}
