/*
 * Chat row with text and an optional image, which reuses AttachmentViewHolder for the image and
 * TranslatableView for the translation views. A tap on the image becomes a
 * ConversationEvent.ImageEvent on the click subject, carrying the image URL, the image view and
 * the event id.
 */
package eventstream.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.ConversationEvent
import com.welnevan.androidsdk.R.id as ViewIds
import com.welnevan.androidsdk.eventstream.view.HidingTextView
import io.reactivex.subjects.Subject

class ChatMessageViewHolder(
    itemView: View, imageLoadSubject: Subject<String>, private val clickSubject: Subject<ConversationEvent>
) : AttachmentViewHolder(itemView, imageLoadSubject), TranslatableView {

    val chatText: TextView = itemView.findViewById(ViewIds.chatText)
    private val chatImage: ImageView = itemView.findViewById(ViewIds.chatImage)

    override val imageView: ImageView
        get() = chatImage

    init {
        itemView.findViewById<ImageView>(ViewIds.chatImage).setOnClickListener { view ->
            this@ChatMessageViewHolder.notifyClick(this@ChatMessageViewHolder, view)
        }
    }

    private fun notifyClick(holder: ChatMessageViewHolder, view: View) {
        // A bitmap from showBitmap leaves messageText empty, so a tap on it emits nothing; only
        // URL images emit.
        if (holder.messageText.isNotEmpty()) {
            clickSubject.onNext(ConversationEvent.ImageEvent(holder.messageText, holder.imageView, holder.eventId))
        }
    }

    override val translatedView: View
        get() = itemView.findViewById(ViewIds.translatedMessage)

    override val translatedMessageText: HidingTextView
        get() = itemView.findViewById(ViewIds.translatedMessageText)

}
