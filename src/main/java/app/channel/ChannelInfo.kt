package app.channel

import android.text.style.ClickableSpan

/**
 * A piece of text and the link span to put on it.
 */
data class ChannelInfo(val text: String, val span: ClickableSpan)
