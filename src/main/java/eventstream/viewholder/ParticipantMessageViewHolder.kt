/*
 * Row for a participant's message, with text, an optional image through AttachmentViewHolder,
 * sender name, pronouns, avatar, date separator, timestamp and translation. An image tap emits an
 * ImageEvent on the click subject only when a URL was loaded. Most views are looked up by id on
 * every property read instead of being kept in fields. The time pattern is picked once per holder
 * from the device's 12/24-hour setting.
 */
package eventstream.viewholder

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.ConversationEvent
import app.ext.toLocalZone as withDeviceTimeZone
import com.welnevan.androidsdk.R.id as ViewIds
import com.welnevan.androidsdk.eventstream.view.DateSeparatorView
import com.welnevan.androidsdk.eventstream.view.GuarantorAvatar
import com.welnevan.androidsdk.eventstream.view.HidingTextView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import io.reactivex.subjects.Subject
import java.util.Locale

class ParticipantMessageViewHolder(
    itemView: View, imageLoadSubject: Subject<String>, private val clickSubject: Subject<ConversationEvent>
) : AttachmentViewHolder(itemView, imageLoadSubject), MessageRowView {

    override val imageView: ImageView
        get() =  itemView.findViewById<ImageView>(ViewIds.chatImage)

    init {
        itemView.findViewById<ImageView>(ViewIds.chatImage).setOnClickListener { view ->
            this@ParticipantMessageViewHolder.notifyClick(
                this@ParticipantMessageViewHolder,
                view
            )
        }
    }

    private fun notifyClick(holder: ParticipantMessageViewHolder, view: View) {
        // Only URL attachments emit, because showBitmap leaves messageText empty.
        if (holder.messageText.isNotEmpty()) {
            clickSubject.onNext(ConversationEvent.ImageEvent(holder.messageText, holder.imageView, holder.eventId))
        }
    }

    override val translatedView: View
        get() =  itemView.findViewById(ViewIds.translatedMessage)

    /**
     * Chosen at construction, so a change to the 24-hour setting shows only in holders made after
     * it. "kk" is the 1 to 24 hour, so midnight reads 24:00.
     */
    private val timeFormatter =
        if (DateFormat.is24HourFormat(itemView.context)) {
            DateTimeFormat.forPattern("kk:mm")
        } else {
            DateTimeFormat.forPattern("h:mm aa")
        }

    val dateSeparator get() =  itemView.findViewById<DateSeparatorView>(ViewIds.date_separator)
    val chatText get() =  itemView.findViewById<com.welnevan.androidsdk.eventstream.view.HidingTextView>(ViewIds.chatText)
    val whoText get() =  itemView.findViewById<TextView>(ViewIds.who)
    val pronouns get() =  itemView.findViewById<TextView>(ViewIds.pronouns)
    val userIcon get() =  itemView.findViewById<GuarantorAvatar>(ViewIds.userIcon)

    override fun setTitle(title: String) {
        // done nothing
    }

    override fun setMessage(messsage: String) {
        chatText.text = messsage
    }

    fun setTimestamp(time: DateTime) {
        // For example, 21:05 on a 12-hour device formats as "9:05 PM" and is shown as "9:05 pm".
        timestampText.text = time.withDeviceTimeZone().toString(timeFormatter).lowercase(Locale.getDefault())
    }

    override val translatedMessageText get() =  itemView.findViewById<HidingTextView>(ViewIds.translatedMessageText)
    val timestampText get() =  itemView.findViewById<TextView>(ViewIds.timestamp)
}
