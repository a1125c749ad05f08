/*
 * Exposes the container and text view a row uses to show a translated message.
 */
package eventstream.viewholder

import android.view.View
import android.widget.TextView

interface TranslatableView {
    val translatedView: View
    val translatedMessageText: TextView
}
