package app.ext

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.channel.ChannelInfo

/**
 * Puts links on parts of a text: each link's span goes on the first place its text appears.
 */
object SettingsItemMapper {
    fun applyLinks(textView: TextView, vararg links: ChannelInfo) {
        val text = SpannableString(textView.text)
        links.forEach { link ->
            val start = text.indexOf(link.text)
            if (start >= 0) text.setSpan(link.span, start, start + link.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
