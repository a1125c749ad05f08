package session

import androidx.recyclerview.widget.DiffUtil
import app.events.MessagingEvent
import com.welnevan.androidsdk.data.Message
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Collections

/**
 * Message list kept sorted by numeric id, with pending sent messages appended after the sorted
 * ones until replaced.
 */
class MessageList: ArrayList<Message>() {

    companion object {
        /**
         * Ids must parse as integers; a non-numeric id throws NumberFormatException during
         * sorting.
         */
        private val comparator = { left: Message, right: Message  ->
            left.id.toInt().compareTo(right.id.toInt())
        }
    }

    private val streamSubject: PublishSubject<MessagingEvent> = PublishSubject.create()
    private val pendingMessages = ArrayList<Message>()

    private fun isDuplicate(message: Message): Boolean {
        // If ids match, just assume it's a duplicate!
        val matchingIds = this.filter {
            it?.id == message.id
        }
        if (!matchingIds.isEmpty()) {
           matchingIds.first()?.let {
               return true
           }
        }

        // check for ids first then text (if id doesnt match or is pending);
        val matchingTexts = pendingMessages.filter { it?.body == message.body }
        if (!matchingTexts.isEmpty()) {
            matchingTexts.first()?.let {
                return true
            }
        }

        return false
    }

    private fun dispatchDiff(oldList: List<Message>) {
        // Diffs a snapshot against the current contents so observers receive only the changes.
        val result = DiffUtil.calculateDiff(MessageDiffCallback(oldList, this.toList()))
        streamSubject.onNext(MessagingEvent.DiffResult(result))
    }

    // Remove a duplicate if any
    fun upsertMessage(newMessage: Message) {

        if (isDuplicate(newMessage)) {
            // A duplicate matched only by body is the server's copy of a pending message, which it
            // replaces.
            val index = this.indexOfFirst {
                    it.id == newMessage.id || it.isTemporary && it.body == newMessage.body
            }
            if (index >= 0) pendingMessages.remove(this.removeAt(index))
            // The snapshot is taken after removal, so the diff shows the replacement as an
            // insertion.
            val oldList = this.toList()

            this.add((newMessage))
            this.sortMessages()
            dispatchDiff(oldList)
        }
        else {
            val oldList = this.toList()
            this.add(newMessage)
            this.sortMessages()
            dispatchDiff(oldList)
        }
    }

    /**
     * Synchronized only here; other mutators are not guarded by this lock.
     */
    @Synchronized
    fun addNewMessages(newMessages: List<Message>) {
        val oldList = this.toList()
        // Find messages not in stream
        val newMessages = newMessages.filter { msg ->
            !if (isEmpty()) {
                false
            } else {
                this.any { msg.id == it.id }
            }
        }
        // A diff is still sent when no new messages were found, an empty change.
        if (!newMessages.isEmpty()) {
            this.addAll(newMessages)
            this.sortMessages()

            // Move any pending message to the end of the stream list, once
            pendingMessages.forEach { this.remove(it); this.add(it) }

        }
        dispatchDiff(oldList)
    }

    // Add a temporary message until actual message response comes back
    fun addTemporaryMessage(tempMessage: Message) {

        val oldList = this.toList()

        // Flagged temporary and kept unsorted at the end until replaceMessage swaps in the real
        // message.
        tempMessage.isTemporary = true
        pendingMessages.add(tempMessage)

        this.add(tempMessage)
        dispatchDiff(oldList)
    }

    fun setSource(source: String) {

    }

    // Replace a pending message
    fun replaceMessage(messageId: String, newMessage: Message) {

        // Find its index
        this.pendingMessages.firstOrNull { it.id == messageId }?.let { pendingMessage ->
            val index = this.indexOf(pendingMessage)

            val oldList = this.toList()

            // A pending message that clearMessages took off the list has no row to replace.
            if (index >= 0) this[index] = newMessage
            pendingMessages.remove(pendingMessage)
            streamSubject.onNext(MessagingEvent.TempRemoved(pendingMessage))
            dispatchDiff(oldList)
        }
    }

    // Remove a pending message
    fun removeMessage(message: Message) {

        val oldList = this.toList()
        pendingMessages.remove(message)
        this.remove(message)

        dispatchDiff(oldList)
    }

    fun clearMessages() {

        val oldList = this.toList()
        this.clear()
        dispatchDiff(oldList)
    }

    fun clearAll() {
        this.pendingMessages.clear()
        clearMessages()
    }

    fun observeUpdates(): Observable<MessagingEvent> {
        return streamSubject
    }

    private fun sortMessages() {

        // Sorts in place by numeric id, e.g. ids "9" and "10" give 9 before 10, not the text
        // order.
        Collections.sort(this) { left, right -> comparator(left, right) }
    }

     fun getFirstId(): String? {
        return if(this.isEmpty()) null else this[0].id
     }

    fun findMessage(messageId: String): Message? {
        // Pending messages are searched first, so a temporary copy wins over a stored one with the
        // same id.
        return pendingMessages.firstOrNull{ it.id == messageId} ?: this.firstOrNull { it.id == messageId }
    }

 }
