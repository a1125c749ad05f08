/*
 * Models chat states as a sealed hierarchy, with connection states grouped under the nested sealed
 * Connection2.
 */
package app.events

import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.RedDot

sealed class ChatState {

    object Default: ChatState()

    sealed class Connection2: ChatState() {

        object Disconnected: Connection2()

        object Connected: Connection2()

        /**
         * With no argument, inSeconds is 0.
         */
        data class Reconnecting(val inSeconds: Long = 0): Connection2()
    }

    data class SelectedUser(val user: Dependent) : ChatState()

    data class StreamRead(val id: String): ChatState()

    data class Unread(val redDot: RedDot): ChatState()
}
