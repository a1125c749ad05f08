package session

import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.MessageParticipant
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Feeds MessageList two sent messages and a temporary one, then upserts a new id and an existing
 * id.
 */
class MessageListTest {
    private fun message(id: String, body: String) = Message(id = id, body = body, sender = MessageParticipant())

    @Test
    fun upsertReplacesByIdKeepsIdOrderAndSurvivesABodyOnlyMatch() {
        val list = MessageList()
        list.addNewMessages(listOf(message("10", "b"), message("9", "a")))
        list.addTemporaryMessage(message("-1", "pending"))

        list.upsertMessage(message("11", "pending"))
        list.upsertMessage(message("9", "a, edited"))

        // Ids sort as numbers, -1, 9, 10, 11, whereas as strings 10 would precede 9, and 11 is
        // added even though it shares the temporary message's body.
        assertEquals(listOf("-1", "9", "10", "11"), list.map { it.id })
        assertEquals("a, edited", list[1].body)
    }
}
