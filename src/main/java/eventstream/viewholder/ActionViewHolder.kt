/*
 * Binds one action row of the event stream: it looks up the title, sender, message, timestamp,
 * date separator, background and action button by view id, and its setters write to them. Because
 * it implements MessageRowView, shared code can set the title and message and reach the
 * translation views without knowing the row type. Fields are looked up once at construction, while
 * the title, background and translation views are looked up again on every access.
 */
package eventstream.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.ext.dateTimeFormatter
import app.ext.toLocalZone as withDeviceTimeZone
import com.welnevan.androidsdk.R.id as ViewIds
import com.apachat.loadingbutton.core.customViews.CircularProgressButton
import com.welnevan.androidsdk.eventstream.view.DateSeparatorView
import com.welnevan.androidsdk.eventstream.view.HidingTextView
import org.joda.time.DateTime
import java.util.Locale

class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), MessageRowView {
    val whoText: TextView = itemView.findViewById(ViewIds.who)
    private val timestampText: TextView = itemView.findViewById(ViewIds.timestamp)
    val chatText: TextView = itemView.findViewById(ViewIds.chatText)
    val dateSeparator: DateSeparatorView = itemView.findViewById(ViewIds.date_separator)
    /**
     * The view is found as a CircularProgressButton but exposed only as a Button, so callers use
     * just its text and visibility.
     */
    val actionButton: Button = itemView.findViewById<CircularProgressButton>(ViewIds.action_button)
    override val translatedView: View
        get() = itemView.findViewById(ViewIds.translatedMessage)
    override val translatedMessageText: HidingTextView
        get() = itemView.findViewById(ViewIds.translatedMessageText)
    override fun setTitle(title: String) {
        itemView.findViewById<TextView>(ViewIds.title).text = title
    }

    fun setActionText(text: String) {
        actionButton.text = text
    }

    override fun setMessage(messsage: String) {
        chatText.text = messsage
    }

    fun setExpanded(isExpanded: Boolean) {
        // Expanded allows up to 100 lines of message text, while collapsed cuts the message to a
        // single line.
        if (isExpanded) chatText.setMaxLines(100) else chatText.setMaxLines(1)
    }

    fun setTimestamp(time: DateTime) {
        // Converts the time to the device zone, formats it with the context's dateTimeFormatter,
        // then uppercases the result in the default locale.
        timestampText.text = time.withDeviceTimeZone().toString(itemView.context.dateTimeFormatter()).uppercase(Locale.getDefault())
    }

    fun setBackgroundRes(@DrawableRes resId: Int) {
        itemView.findViewById<View>(ViewIds.background).setBackgroundResource(resId)
    }

    fun setTitleResource(@StringRes id: Int) {
        itemView.findViewById<TextView>(ViewIds.title).setText(id)
    }

    fun setActionVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
        actionButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
