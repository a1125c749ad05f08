/*
 * Drives a RecyclerView chat stream. Each message maps to one of seven view types, and one extra
 * trailing row holds the typing indicator. A message's type comes from its flags and, for plain
 * messages, from whether it continues the previous sender's run within five minutes. Binding runs
 * a type-specific pass and then a second pass for translation or formatted row text. Clicks on
 * temporary messages, progress notes and encounter action buttons are pushed to eventSubject and
 * exposed as events. setStream supplies the patient and encounter state that binding reads, and
 * setTypingText writes into the most recently created typing holder.
 */
package com.welnevan.androidsdk.eventstream.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.data.ActionButton
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.MessageMetaData
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.Message.Type
import com.welnevan.androidsdk.data.isPatient
import app.chat.ConversationEvent as EventStreamViewEvent
import app.ext.hide
import app.ext.isNotEmpty
import app.ext.show
import io.reactivex.Observable
import org.joda.time.DateTime
import com.welnevan.androidsdk.R.color as ColorIds
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import io.reactivex.subjects.PublishSubject
import eventstream.viewholder.ActionViewHolder
import eventstream.viewholder.AttachmentViewHolder
import eventstream.viewholder.ChatMessageViewHolder
import eventstream.viewholder.MessageRowView
import eventstream.viewholder.ParticipantMessageViewHolder
import eventstream.viewholder.TranslatableView
import eventstream.viewholder.TypingViewHolder
import java.util.Locale

class MessageAdapter(
    private val inflater: LayoutInflater,
    private val messages: List<Message>,
    private val languageCode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder when a typing row is created; stays null until then.
     */
    private var typingHolder: TypingViewHolder? = null
    /**
     * Read during binding for the patient identity and whether the encounter is active; null until
     * setStream is called.
     */
    private var stream: Stream? = null

    /**
     * Shared with the participant and chat holders, so their events reach subscribers through the
     * same stream as this adapter's own clicks.
     */
    private val eventSubject = PublishSubject.create<EventStreamViewEvent>()
    /**
     * Handed to the participant and chat holders; this class itself only passes it on.
     */
    private val stringSubject = PublishSubject.create<String>()

    val events: Observable<EventStreamViewEvent>
        get() = eventSubject

    /**
     * Binds a message that continues the previous sender's run. Every property set in one branch
     * is reset in the other, because recycled holders keep state from earlier rows.
     */
    private fun bindChat(holder: ChatMessageViewHolder, message: Message) {
        holder.chatText.text = message.body
        if (message.isTemporary) {
            holder.chatText.alpha = 0.5f
            holder.imageView.alpha = 0.5f
            bindTempAttachment(message, holder)
            holder.itemView.setOnClickListener { eventSubject.onNext(EventStreamViewEvent.TempMessageEvent(message)) }
            holder.imageView.isClickable = false
        } else {
            holder.chatText.alpha = 1.0f
            holder.imageView.alpha = 1.0f
            bindAttachment(message, holder)
            holder.itemView.setOnClickListener(null)
            holder.imageView.isClickable = true
        }
    }

    /**
     * Binds encounter and formatted-universal rows. The title comes from a fixed string for known
     * actions; any other action uses the headline localized to the device locale. The action
     * button's label, however, uses the adapter's languageCode.
     */
    private fun bindEncounter(holder: ActionViewHolder, message: Message, position: Int) {
        val action = message.encounterAction

        val titleRes = when (action) {
            // DISMISS and ADMIN_DISMISS share one title string.
            MessageMetaData.Action.DISMISS -> StringIds.encounterDismissed
            MessageMetaData.Action.TRANSFER -> StringIds.encounterTransferred
            MessageMetaData.Action.ADMIN_DISMISS -> StringIds.encounterDismissed
            MessageMetaData.Action.CANCEL -> StringIds.encounterCancelled
            else -> null
        }

        val backgroundRes = if (action == MessageMetaData.Action.TRANSFER) ColorIds.highlightBackground
        else ColorIds.defaultBackground

        holder.whoText.text = message.sender.name
        holder.setTimestamp(message.createdAt)
        holder.chatText.text = message.body
        val currentLanguage = Locale.getDefault().language
        val headline = message.localizedHeadline(currentLanguage)

        if (titleRes != null) {
            holder.setTitleResource(titleRes)
        } else {
            holder.setTitle(headline ?: "")
        }
        holder.setBackgroundRes(backgroundRes)
        holder.setExpanded(true)

        if (isNewDay(message, position)) {
            holder.dateSeparator.setDate(message.createdAt)
            holder.dateSeparator.visibility = View.VISIBLE
        } else {
            holder.dateSeparator.visibility = View.GONE
        }

        // The button is shown whenever metadata carries an action button, even if its action is
        // not one handled below.
        holder.setActionVisible(message.metadata?.actionButton != null)

        val button = message.localizedActionButton(languageCode)
        holder.setActionText(button?.label ?: "")

        // A missing stream id or message name sends nothing, and so does any action outside the
        // three handled here.
        holder.actionButton.setOnClickListener {
            when (message.metadata?.actionButton?.action) {
                ActionButton.Action.NAVIGATE -> message.metadata?.actionButton?.streamId?.let {
                    eventSubject.onNext(EventStreamViewEvent.TransferEncounterEvent(it))
                }
                ActionButton.Action.VIDEO -> message.metadata?.actionButton?.streamId?.let {
                    eventSubject.onNext(EventStreamViewEvent.VideoEncounterEvent(it))
                }
                ActionButton.Action.ASSESSMENT -> message.metadata?.actionButton?.actionMessageName?.let {
                    eventSubject.onNext(EventStreamViewEvent.LoadAssessmentEvent(it))
                }
                else -> {}
            }
        }
        // With no stream set the comparison is false, so the button stays disabled.
        holder.actionButton.isEnabled = stream?.isEncounterActive == true

//        check if the button has expired
        message.metadata?.actionButton?.expiresAt?.let { expiryDate ->
            val visibility = if (expiryDate > DateTime.now()) View.VISIBLE else View.GONE
            holder.chatText.visibility = visibility
            holder.actionButton.visibility = visibility
        }
    }

    /**
     * Binds the first message of a sender's run, with name, pronouns, avatar, date separator and
     * attachment.
     */
    @SuppressLint("SetTextI18n")
    private fun bindParticipant(
        holder: ParticipantMessageViewHolder,
        message: Message,
        position: Int
    ) {
        // A patient-side sender other than the stream's own patient is labelled as "<patient full
        // name> / <sender name>", and the avatar gets both profiles.
        if (message.sender.id != stream?.patient?._id && message.sender.isPatient) {
            holder.whoText.text = stream?.patient?._fullLegalName + " / " + message.sender.name
            holder.pronouns.hide()
            holder.userIcon.setProfiles(stream?.patient, message.sender)
        } else {
            holder.whoText.text = message.sender.name
            if (message.sender.pronouns.isNotEmpty()) {
                holder.pronouns.show()
                // Pronouns are wrapped in parentheses, so "she/her" becomes "(she/her)".
                holder.pronouns.text = "(${message.sender.pronouns})"
            } else {
                holder.pronouns.hide()
            }

            holder.userIcon.setProfiles(

                message.sender
            )
        }
        holder.userIcon.contentDescription = inflater.context.getString(StringIds.profilePictureDescription)
        holder.chatText.text = message.body
        holder.setTimestamp(message.createdAt)
        holder.whoText.requestLayout()

        if (isNewDay(message, position)) {
            holder.dateSeparator.setDate(message.createdAt)
            holder.dateSeparator.visibility = View.VISIBLE
        } else {
            holder.dateSeparator.visibility = View.GONE
        }

        // Temporary messages are drawn at half opacity, show their local bitmap and report a
        // TempMessageEvent when tapped; sent messages restore full opacity and clear the row
        // listener.
        if (message.isTemporary) {
            holder.chatText.alpha = 0.5f
            holder.whoText.alpha = 0.5f
            holder.imageView.alpha = 0.5f
            bindTempAttachment(message, holder)
            holder.itemView.setOnClickListener { eventSubject.onNext(EventStreamViewEvent.TempMessageEvent(message)) }
            holder.imageView.isClickable = false
        } else {
            holder.chatText.alpha = 1.0f
            holder.whoText.alpha = 1.0f
            holder.imageView.alpha = 1.0f
            bindAttachment(message, holder)
            holder.itemView.setOnClickListener(null)
            holder.imageView.isClickable = true
        }
    }

    /**
     * Progress notes are shown collapsed and highlighted with no action button, and tapping the
     * row emits a ProgressNoteEvent.
     */
    private fun bindAction(holder: ActionViewHolder, message: Message, position: Int) {
        holder.whoText.text = message.sender.name
        holder.setTimestamp(message.createdAt)
        holder.chatText.text = message.body
        holder.setTitleResource(StringIds.progressNote)
        holder.itemView.setOnClickListener { eventSubject.onNext(EventStreamViewEvent.ProgressNoteEvent(message)) }
        holder.setExpanded(false)
        holder.setBackgroundRes(ColorIds.highlightBackground)
        holder.setActionVisible(false)

        if (isNewDay(message, position)) {
            holder.dateSeparator.setDate(message.createdAt)
            holder.dateSeparator.visibility = View.VISIBLE
        } else {
            holder.dateSeparator.visibility = View.GONE
        }
    }

    /**
     * Only valid below messages.size; the typing row's position never reaches this, because that
     * type binds nothing.
     */
    private fun getMessageAt(position: Int): Message {
        return messages[position]
    }

    /**
     * True only when the previous message has the same sender, is of Type.Message, and was created
     * strictly less than five minutes earlier. For example, with the previous message at 10:00, a
     * message at 10:04 gives end 09:59 and is consecutive, while one at 10:06 gives end 10:01 and
     * is not.
     */
    private fun isConsecutive(message: Message, position: Int): Boolean {
        if (position == 0) return false

        return if (message.isMessage) {
            val previous = messages[position - 1]
            val start = previous.createdAt
            val end = message.createdAt.minusMinutes(5).toInstant()
            val warn = start.isAfter(end)

            previous.sender.id == message.sender.id &&
                    previous.messageType == Type.Message &&
                    warn
        } else {
            false
        }
    }

    /**
     * A preview URL is preferred over the full URL. The holder is cleared only when there is no
     * attachment at all; an attachment with an empty URL leaves the holder untouched.
     */
    private fun bindAttachment(message: Message, holder: AttachmentViewHolder) {
        message.attachment?.let {
            val url = it.preview?.url ?: it.url

            if (!url.isNullOrEmpty()) {
                holder.showAttachment(url, message.id)
            }
        } ?: holder.clear()
    }

    private fun bindTempAttachment(message: Message, holder: AttachmentViewHolder) {
        // setHasAlpha changes the message's own bitmap in place before it is shown.
        val bitmap = message.tempAttachment?.tempBmp?.apply { setHasAlpha(true) }

        if (bitmap != null) {
            holder.showBitmap(bitmap, message.id)
        } else {
            holder.clear()
        }
    }

    private fun bindTranslation(holder: TranslatableView, message: Message) {
        // A null translate flag counts as false; an empty body also hides the translation area.
        if (message.translate == true && message.body.isNotEmpty()) {
            holder.translatedView.visibility = View.VISIBLE
            message.translatedMessage?.let {
                holder.translatedMessageText.text = it.body
            } ?: run {
                holder.translatedMessageText.text =
                    holder.translatedView.context.getString(StringIds.translationPending)
            }
        } else {
            holder.translatedView.visibility = View.GONE
        }
    }

    /**
     * Decides whether a date separator is drawn. The first row always gets one; later rows compare
     * the day-of-year of their creation time with the previous message's.
     */
    private fun isNewDay(message: Message, position: Int): Boolean {
        return if (position == 0) true else {
            val previous = messages[position - 1]

            message.createdAt.dayOfYear() != previous.createdAt.dayOfYear()
        }
    }

    /**
     * Used for pre-encounter and formatted-universal rows. The title is only set when a localized
     * headline exists, and a missing body becomes an empty string.
     */
    private fun bindRowView(holder: MessageRowView, message: Message) {
        holder.translatedView.visibility = View.GONE

        message.localizedHeadline(languageCode)?.let {
            holder.setTitle(it)
        }
        holder.setMessage(message.localizedBody(languageCode).orEmpty())
    }

    /**
     * The extra row is the typing indicator, so an empty message list still yields one row.
     */
    override fun getItemCount() = messages.size + 1

    /**
     * The last position is always the typing row. Among the other conditions the first match wins,
     * so a message flagged as both progress and encounter is shown as an action.
     */
    override fun getItemViewType(position: Int) = if (position == itemCount - 1) {
        EVENT_TYPE_TYPING
    } else {
        val message = messages[position]
        when {
            message.isProgress -> EVENT_TYPE_ACTION
            message.isPreEncounter -> EVENT_TYPE_PRE_ENCOUNTER
            message.isEncounter -> EVENT_TYPE_ENCOUNTER
            message.isFormattedUniversalMessage -> EVENT_TYPE_FORMATTED_UNIVERSAL
            isConsecutive(message, position) -> EVENT_TYPE_SINGLE
            else -> EVENT_TYPE_GROUP
        }
    }

    /**
     * The listener is cleared first because recycled holders may carry a listener from a previous
     * row. The typing type matches neither pass below, so that row is never bound here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setOnClickListener(null)
        when (getItemViewType(position)) {
            EVENT_TYPE_GROUP, EVENT_TYPE_PRE_ENCOUNTER -> bindParticipant(
                holder as ParticipantMessageViewHolder,
                getMessageAt(position),
                position
            )
            EVENT_TYPE_SINGLE -> bindChat(
                holder as ChatMessageViewHolder,
                getMessageAt(position)
            )
            EVENT_TYPE_ACTION -> bindAction(
                holder as ActionViewHolder,
                getMessageAt(position),
                position
            )
            EVENT_TYPE_ENCOUNTER, EVENT_TYPE_FORMATTED_UNIVERSAL -> bindEncounter(
                holder as ActionViewHolder,
                getMessageAt(position),
                position
            )
        }

        // The second pass layers translation onto the message and encounter rows, and formatted
        // row text onto the pre-encounter and formatted-universal rows that the first pass already
        // bound.
        when (getItemViewType(position)) {
            EVENT_TYPE_ACTION,
            EVENT_TYPE_ENCOUNTER,
            EVENT_TYPE_GROUP,
            EVENT_TYPE_SINGLE -> bindTranslation(
                holder as TranslatableView,
                getMessageAt(position)
            )
            EVENT_TYPE_PRE_ENCOUNTER,
            EVENT_TYPE_FORMATTED_UNIVERSAL -> bindRowView(
                holder as MessageRowView,
                getMessageAt(position)
            )
        }
    }

    /**
     * Several types share a layout and holder class, which is why the bind pass can cast by type
     * group; an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EVENT_TYPE_GROUP, EVENT_TYPE_PRE_ENCOUNTER -> {
                val view = inflater.inflate(LayoutIds.participant_message, parent, false)
                ParticipantMessageViewHolder(view, stringSubject, eventSubject)
            }
            EVENT_TYPE_SINGLE -> {
                val view = inflater.inflate(LayoutIds.consecutive_message, parent, false)
                ChatMessageViewHolder(view, stringSubject, eventSubject)
            }
            EVENT_TYPE_ACTION, EVENT_TYPE_ENCOUNTER, EVENT_TYPE_FORMATTED_UNIVERSAL -> {
                val view = inflater.inflate(LayoutIds.encounter, parent, false)
                ActionViewHolder(view)
            }
            EVENT_TYPE_TYPING -> {
                val view = inflater.inflate(LayoutIds.typing_indicator, parent, false)
                // The holder is kept so that setTypingText can reach it later.
                TypingViewHolder(view).also { this.typingHolder = it }
            }
            else ->
                throw IllegalArgumentException("Unknown stream event type")
        }
    }

    /**
     * Does nothing until a typing row has been created.
     */
    fun setTypingText(name: String) {
        typingHolder?.typingText?.text = name
    }

    /**
     * Only stores the stream; rows that are already bound keep their current state until they are
     * rebound.
     */
    fun setStream(stream: Stream?) {
        this.stream = stream
    }

    /**
     * The values only need to be distinct from each other; they are compared by getItemViewType,
     * onBindViewHolder and onCreateViewHolder.
     */
    companion object {
        private const val EVENT_TYPE_GROUP = 100
        private const val EVENT_TYPE_SINGLE = 101
        private const val EVENT_TYPE_ACTION = 102
        private const val EVENT_TYPE_ENCOUNTER = 103
        private const val EVENT_TYPE_TYPING = 104
        private const val EVENT_TYPE_FORMATTED_UNIVERSAL = 105
        private const val EVENT_TYPE_PRE_ENCOUNTER = 106
    }
}
