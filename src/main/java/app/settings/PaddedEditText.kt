/*
 * Edit text that applies fixed dp padding when constructed: 24 left, 32 top and bottom, 8 right.
 */
package app.settings

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import app.ext.dpToPx

class PaddedEditText(context: Context) : AppCompatEditText(context) {

  init {
    setPadding(dpToPx(24), dpToPx(32), dpToPx(8), dpToPx(32))
  }
}
