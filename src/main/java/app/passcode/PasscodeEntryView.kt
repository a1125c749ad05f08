/*
 * Shows a passcode entry screen: a title, a caption that can be shown or hidden, a card that
 * toggles the keyboard, and four dots that fill as digits are entered. The layout is inflated into
 * this view during construction. Its child views are stored in nullable fields and reached through
 * safe calls. The title resource is stored so that bindViews can show it as soon as the views
 * exist.
 */
package app.passcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ext.getDrawableCompat
import app.ext.hide
import app.ext.show
import app.ui.binding.ViewPasscodeEntriesBinding
import auth.ToggleKeyboardListener
import com.welnevan.mpc.android.R

open class PasscodeEntryView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  private var titleView: TextView? = null
  private var captionView: TextView? = null
  private var actionCard: CardView? = null

  private var dot1: View? = null
  private var dot2: View? = null
  private var dot3: View? = null
  private var dot4: View? = null

  /**
   * This is the default title, which bindViews applies during construction. It is declared before
   * init, so it already holds a value when the layout binds.
   */
  private var titleRes = R.string.lock_screen_create

  /**
   * Both drawables are loaded before init runs, and all four dots share them.
   */
  private val filled = getDrawableCompat(R.drawable.pin_entry_filled)
  private val blank = getDrawableCompat(R.drawable.pin_entry_blank)

  init {
    inflateLayout(context)
  }

  private fun setTitle(title: Int) {
    titleView?.setText(title)
    titleRes = title
  }

  private fun inflateLayout(context: Context) {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Inflating with this view as root attaches the layout's views as its children, and the
    // binding then refers to those children.
    val binding = ViewPasscodeEntriesBinding.bind(inflater.inflate(R.layout.view_passcode_entries, this))

    bindViews(binding)
  }

  private fun bindViews(binding: ViewPasscodeEntriesBinding?) {
    if (binding != null) {
      titleView = binding.title

      titleView?.setText(titleRes)

      actionCard = binding.keyboardCard

      // Each bind puts a new ToggleKeyboardListener on the card.
      actionCard?.setOnClickListener(ToggleKeyboardListener())

      dot1 = binding.pinEntry1
      dot2 = binding.pinEntry2
      dot3 = binding.pinEntry3
      dot4 = binding.pinEntry4

      captionView = binding.caption
    }
  }

  /**
   * The content description is optional. When it is null, the title keeps whatever description it
   * already had.
   */
  open fun setTitleAndDescription(titleResId: Int, contentDescription: Int?) {
    setTitle(titleResId)

    if (contentDescription != null) {
      titleView?.contentDescription = context.getString(contentDescription)
    }
  }

  open fun setCaptionVisible(shouldDisplay: Boolean) {
    if (shouldDisplay) {
      captionView?.show()
    } else {
      captionView?.hide()
    }
  }

  // Fills one dot per entered digit
  open fun setPinLength(length: Int) {
    // Each dot fills when length is greater than its zero-based index. For example, length 2 fills
    // dots 1 and 2 and blanks dots 3 and 4. Any length above 4 fills all four dots, and 0 or a
    // negative length leaves them all blank.
    dot1?.setBackground(if (length > 0) filled else blank)
    dot2?.setBackground(if (length > 1) filled else blank)
    dot3?.setBackground(if (length > 2) filled else blank)
    dot4?.setBackground(if (length > 3) filled else blank)
  }
}
