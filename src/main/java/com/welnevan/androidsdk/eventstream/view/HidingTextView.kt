/*
 * Text view that hides itself when it is given blank-looking text through its String overload.
 */
package com.welnevan.androidsdk.eventstream.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class HidingTextView : AppCompatTextView {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  fun setText(s: String?) {
    // Only null, "" and a single space count as blank, so "  " (two spaces) keeps the view
    // visible. The text is set in both cases.
    if (s.isNullOrEmpty() || s == " ") {
      super.setVisibility(View.GONE)
    } else {
      super.setVisibility(View.VISIBLE)
    }
    super.setText(s)
  }
}
