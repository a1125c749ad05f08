/*
 * Holder for the typing-indicator row, which only exposes its text view, looked up once, for
 * callers to fill in.
 */
package eventstream.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R.id as ViewIds

class TypingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val typingText: TextView = itemView.findViewById(ViewIds.typing_text_view)
}
