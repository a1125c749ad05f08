package storage

import app.events.ChatState
import app.events.StreamUpdate
import com.welnevan.androidsdk.data.RedDot
import com.welnevan.androidsdk.data.RedDotItem
import io.reactivex.disposables.CompositeDisposable
import session.Session2

/**
 * The unread-indicator store: a new message on a stream that isn't open marks it unread, reading
 * it clears it, and every change is published as ChatState.Unread.
 */
class DataStore(private val session: Session2) {

    private val unreadStreamIds = mutableSetOf<String>()
    private val disposables = CompositeDisposable()

    fun load() {
        disposables.add(session.observeStreamData().ofType(StreamUpdate.NewMessage::class.java)
            .filter { it.stream != session.baseUrl }
            .subscribe { if (unreadStreamIds.add(it.stream)) refresh() })
        disposables.add(session.state.ofType(ChatState.StreamRead::class.java)
            .subscribe { if (unreadStreamIds.remove(it.id)) refresh() })
    }

    fun refresh() {
        val user = session.currentUser ?: return
        val patients = listOf(user.id to user.streams) + user.dependents.map { it.id to it.streams }
        // One item per patient (the patient selector's rows) and one per stream (the stream picker's rows)
        val items = patients.map { (id, streams) -> RedDotItem(id, streams.any { it.id in unreadStreamIds }) } +
            patients.flatMap { it.second }.map { RedDotItem(it.id, it.id in unreadStreamIds) }
        session.setState(ChatState.Unread(RedDot(unreadStreamIds.isNotEmpty(), items)))
    }

    fun clear() {
        unreadStreamIds.clear()
    }
}
