package session

import app.events.AppAction
import app.events.MessagingEvent

/**
 * Routes incoming metadata by its type string to the matching session update.
 */
class MetaDataHandler(private val session: Session2) {

    // Handle a message:new to update the stream
    private fun handleMessageNew(metaData: MetaData) {
        // Register message as read
        session.markMessageRead(metaData.getId())

        // Only update a stream if it has any unread messages
        val unreadIds = session.unreadIds
        // A null unread list counts as no unread messages, so nothing is refreshed.
        if (unreadIds?.contains(metaData.getId()) == true) {
            session.dispatchStreamEvent(MessagingEvent.StreamChanged(metaData.getId()))

            session.dispatchAction(AppAction.FetchActiveStream(metaData.getId()))
        }
    }

    // Handle a video:now to update the stream
    private fun handleVideoNow(metaData: MetaData) {
        // Marks read and selects the id before the unread check, so the stream is selected even
        // when nothing is refreshed.
        session.markMessageRead(metaData.getId())
        session.setSelectedId(metaData.getId())

        val unreadIds = session.unreadIds
        if (unreadIds?.contains(metaData.getId()) == true) {
            session.dispatchStreamEvent(MessagingEvent.StreamChanged(metaData.getId()))
            session.dispatchAction(AppAction.FetchActiveStream(metaData.getId()))
        }
    }

    /**
     * Types other than the two listed are ignored without error.
     */
    fun dispatch(metaData: MetaData) {
        when (metaData.getType()) {
            "message:new" -> this.handleMessageNew(metaData)
            "video:now"   -> this.handleVideoNow(metaData)
        }
    }

    companion object {}
}
