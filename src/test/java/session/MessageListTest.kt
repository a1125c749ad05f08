/*
 * Checks that MessageList orders messages by id, merges updates by id or into a same-body pending
 * copy, and keeps a pending message last.
 */
package session

import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.MessageParticipant
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageListTest {
    private fun message(id: String, body: String) = Message(id = id, body = body, sender = MessageParticipant())

    @Test
    fun upsertReplacesByIdOrAPendingCopyByBodyAndKeepsIdOrder() {
        val list = MessageList()
        list.addNewMessages(listOf(message("10", "b"), message("9", "a")))
        list.addTemporaryMessage(message("-1", "pending"))

        // Id 11 is new but shares the pending -1 body, so it should take that entry's place.
        list.upsertMessage(message("11", "pending"))
        list.upsertMessage(message("9", "a, edited"))

        assertEquals(listOf("9", "10", "11"), list.map { it.id })
        assertEquals("a, edited", list[0].body)
    }

    @Test
    fun aPendingMessageStaysLastOnceAsPagesArriveAndClearedGoesWithItsReply() {
        val list = MessageList()
        list.addNewMessages(listOf(message("9", "a")))
        list.addTemporaryMessage(message("-1", "pending"))
        list.addNewMessages(listOf(message("8", "older")))
        // The older page lands before 9; pending -1 stays last.
        assertEquals(listOf("8", "9", "-1"), list.map { it.id })

        list.clearMessages()
        list.replaceMessage("-1", message("12", "pending"))
        // Id 12 already replaced -1, so this copy must not duplicate it.
        list.addNewMessages(listOf(message("12", "pending")))
        assertEquals(listOf("12"), list.map { it.id })
    }
}
