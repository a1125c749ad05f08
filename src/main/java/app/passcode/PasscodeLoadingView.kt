/*
 * A loading view whose only content is the passcode loading layout, inflated and attached as its
 * children during construction. It adds no behaviour of its own.
 */
package app.passcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnevan.mpc.android.R

class PasscodeLoadingView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  init {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.view_passcode_loading, this)
  }
}
