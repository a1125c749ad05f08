package headers

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPx
import com.welnevan.androidsdk.R

/**
 * The top row of the family list: what the list holds.
 */
class FamilyHeaderView(context: Context) : AppCompatTextView(context) {
    init {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(8))
        setText(R.string.my_family_header)
    }
}
